/*
 * Classifies Java classes as scalar JSON value types and converts values between them.
 * ALL_PRIMITIVES is the membership set behind contains, and isAssignable decides whether a value
 * of one scalar class may fill a field of another. Reflect.set and Reflect.assign run that check
 * first and then call assignableForm with checked set to true. For numeric targets, assignableForm
 * parses the value's toString through BigDecimal. The other predicates test single classes, arrays
 * of scalars and the first type argument of a generic field.
 */
package tr.com.torvato.json;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public final class Primitive {

    private Primitive() {

    }

    /**
     * Primitive and wrapper Class objects are distinct, so both are listed. Lookup is exact, so
     * CharSequence matches only itself and not implementations such as StringBuilder.
     */
    final static Set<Class<?>> ALL_PRIMITIVES = new HashSet<Class<?>>() {
        {
            add(Integer.class);
            add(int.class);
            add(Double.class);
            add(double.class);
            add(Long.class);
            add(long.class);
            add(Float.class);
            add(float.class);
            add(String.class);
            add(CharSequence.class);
            add(Character.class);
            add(char.class);
            add(Boolean.class);
            add(boolean.class);
            add(Void.class);
            add(void.class);
            add(Short.class);
            add(short.class);
            add(Byte.class);
            add(byte.class);
        }
    };
    /**
     * byte is absent, so isNumber(byte.class) is false, while isNumber(Byte.class) is true because
     * Byte extends Number; assignableForm relies on this split.
     */
    final static Set<Class<?>> NUMBER_PRIMITIVE = new HashSet<Class<?>>() {
        {
            add(int.class);
            add(double.class);
            add(long.class);
            add(float.class);
            add(short.class);
        }
    };

    /**
     * Both classes must be scalars. Numeric targets accept every numeric source, including
     * narrowing ones: an int field accepts a Double. Byte sources are accepted only by byte
     * fields. String fields accept String or CharSequence, boolean fields only booleans, and void
     * or Void targets are always refused.
     */
    public static boolean isAssignable(Class<?> fieldType, Class<?> klass) {
        if (Primitive.contains(fieldType) && Primitive.contains(klass)) {
            if (Primitive.isInt(fieldType)) {
                return Primitive.isInt(klass) || Primitive.isShort(klass) || Primitive.isLong(klass) || Primitive.isFloat(klass) || Primitive.isDouble(klass);
            } else if (Primitive.isLong(fieldType)) {
                return Primitive.isLong(klass) || Primitive.isInt(klass) || Primitive.isShort(klass) || Primitive.isFloat(klass) || Primitive.isDouble(klass);
            } else if (Primitive.isDouble(fieldType)) {
                return Primitive.isDouble(klass) || Primitive.isInt(klass) || Primitive.isShort(klass) || Primitive.isFloat(klass) || Primitive.isLong(klass);
            } else if (Primitive.isFloat(fieldType)) {
                return Primitive.isFloat(klass) || Primitive.isInt(klass) || Primitive.isShort(klass) || Primitive.isLong(klass) || Primitive.isDouble(klass);
            } else if (Primitive.isShort(fieldType)) {
                return Primitive.isShort(klass) || Primitive.isInt(klass) || Primitive.isFloat(klass) || Primitive.isDouble(klass) || Primitive.isLong(klass);
            } else if (Primitive.isByte(fieldType)) {
                return Primitive.isByte(klass) || Primitive.isShort(klass) || Primitive.isInt(klass) || Primitive.isFloat(klass) || Primitive.isDouble(klass) || Primitive.isLong(klass);
            } else if (Primitive.isString(fieldType)) {
                return Primitive.isString(klass);
            } else if (Primitive.isChar(fieldType)) {
                // A char field also takes int, long, float or double codes, but not short or byte.
                return Primitive.isChar(klass) || Primitive.isInt(klass) || Primitive.isLong(klass) || Primitive.isFloat(klass) || Primitive.isDouble(klass);
            } else if (Primitive.isBool(fieldType)) {
                return Primitive.isBool(klass);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null when isAssignable refuses the pair, so null means either that the value cannot
     * be converted or that no branch matched.
     */
    public static Object assignableForm(Class<?> fieldType, Object instance) {
        return assignableForm(fieldType, instance, false);
        
    }

    /**
     * Numbers go through new BigDecimal(value.toString()) and the target's xxxValue method. A
     * Double 3.9 into an int yields 3, a Long 300 into a byte yields 44 (the low eight bits), and
     * a Double NaN makes BigDecimal throw NumberFormatException. Passing checked as true skips the
     * isAssignable test, so the caller must already have made it.
     */
    static Object assignableForm(Class<?> fieldType, Object instance, boolean checked) {
        if (!checked) {
            if (!Primitive.isAssignable(fieldType, instance.getClass())) {
                return null;
            }
        }
        if (Primitive.isNumber(fieldType)) {
            BigDecimal decimal = new BigDecimal(instance.toString());
            if (Primitive.isInt(fieldType)) {
                return decimal.intValue();
            } else if (Primitive.isLong(fieldType)) {
                return decimal.longValue();
            } else if (Primitive.isDouble(fieldType)) {
                return decimal.doubleValue();
            } else if (Primitive.isFloat(fieldType)) {
                return decimal.floatValue();
            } else if (Primitive.isShort(fieldType)) {
                return decimal.shortValue();
            } else if (Primitive.isByte(fieldType)) {
                // Byte wrapper is a Number subclass and ends up in this branch
                return decimal.byteValue();
            }
        } else if (Primitive.isByte(fieldType)) {
            // Reached only by primitive byte, which NUMBER_PRIMITIVE leaves out.
            return new BigDecimal(instance.toString()).byteValue();
        } else if (Primitive.isVoid(fieldType)) {
            // Yields the void Class object itself, whatever the input.
            return void.class;
        } else if (Primitive.isBool(fieldType)) {
            // Boolean.valueOf gives true only for the text true in any letter case; anything else
            // becomes false.
            return Boolean.valueOf(instance.toString());
        } else if (Primitive.isString(fieldType)) {
            return String.valueOf(instance.toString());
        } else if (Primitive.isChar(fieldType)) {
            // A numeric source is truncated to int and cast to char, keeping its low 16 bits, so
            // 65 becomes 'A'. A Character passes through unchanged.
            return Primitive.isChar(instance.getClass()) ? instance : Character.valueOf((char) new BigDecimal(instance.toString()).intValue());
        }
        // Reached when no branch converts, for example with a BigDecimal or Object target.
        return null;
    }

    public static boolean isNumber(Class<?> klass) {
        return Number.class.isAssignableFrom(klass) || NUMBER_PRIMITIVE.contains(klass);
    }

    public static boolean isChar(Class<?> klass) {
        return either(klass, char.class, Character.class);
    }

    public static boolean isInt(Class<?> klass) {
        return either(klass, int.class, Integer.class);
    }

    public static boolean isDouble(Class<?> klass) {
        return either(klass, double.class, Double.class);
    }

    public static boolean isLong(Class<?> klass) {
        return either(klass, long.class, Long.class);
    }

    public static boolean isFloat(Class<?> klass) {
        return either(klass, float.class, Float.class);
    }

    public static boolean isShort(Class<?> klass) {
        return either(klass, short.class, Short.class);
    }

    public static boolean isByte(Class<?> klass) {
        return either(klass, byte.class, Byte.class);
    }

    public static boolean isBool(Class<?> klass) {
        return either(klass, boolean.class, Boolean.class);
    }

    public static boolean isString(Class<?> klass) {
        return either(klass, String.class, CharSequence.class);
    }

    public static boolean isVoid(Class<?> klass) {
        return either(klass, void.class, Void.class);
    }

    /**
     * Null-safe: a null class never matches.
     */
    private static boolean either(Class<?> klass, Class<?> primitive, Class<?> objectPrimitive) {
        return klass == null ? false : klass.equals(primitive) || klass.equals(objectPrimitive);
    }

    /**
     * Arrays count when their component is a scalar: int[] and String[] qualify, but int[][] does
     * not, because int[] is not in ALL_PRIMITIVES.
     */
    public static boolean isPrimitive(Class<?> klass) {
        if (klass == null) {
            return false;
        }
        if (klass.isArray()) {
            return Primitive.isPrimitiveArray(klass);
        }
        return Primitive.contains(klass);
    }

    /**
     * Casts the declared generic type and reads only its first type argument. List<String> gives
     * true, while a raw List, a wildcard or a nested List<List<String>> argument throws
     * ClassCastException.
     */
    public static boolean isGenericPrimitive(Field field) {
        if (field == null) {
            return false;
        }
        ParameterizedType parameterized = (ParameterizedType) field.getGenericType();
        Class<?> typeOf = (Class) parameterized.getActualTypeArguments()[0];
        return contains(typeOf);
    }

    public static boolean isPrimitiveArray(Class<?> klass) {
        if (!Primitive.isArray(klass)) {
            return false;
        }
        return Primitive.contains(klass.getComponentType());
    }

    public static boolean isPrimitiveArray(Object object) {
        if (object == null) {
            return false;
        }
        return Primitive.isPrimitiveArray(object.getClass());
    }

    static boolean isArray(Class<?> klass) {
        if (klass == null) {
            return false;
        }
        return klass.isArray();
    }

    static boolean isArray(Object instance) {
        if (instance == null) {
            return false;
        }
        return Primitive.isArray(instance.getClass());
    }

    /**
     * Exact membership: a subclass of a listed class does not match.
     */
    public static boolean contains(Class<?> klass) {
        if (klass == null) {
            return false;
        }
        return ALL_PRIMITIVES.contains(klass);
    }

    /**
     * Uses the runtime class, so a String instance matches while a StringBuilder does not.
     */
    public static boolean contains(Object instance) {
        if (instance == null) {
            return false;
        }
        return ALL_PRIMITIVES.contains(instance.getClass());
    }

}

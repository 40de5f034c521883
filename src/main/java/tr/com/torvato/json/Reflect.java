/*
 * Reflection helpers that read and write object fields, find getters and constructors, and list
 * declared field names for deserialization. Writes flow from set or assign through isAssignable
 * and, for scalar fields, through Primitive.assignableForm; Deserializer.bind passes the field
 * that set returns into getValue. Most reflective failures are swallowed and reported as null or
 * false, so a null result cannot be told apart from a real null value. A missing getter is the one
 * case that throws, as JsonException. The constructor helpers treat a null argument array, or a
 * single null argument, as a request for the default constructor.
 */
package tr.com.torvato.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

public final class Reflect {

    private Reflect() {

    }

    /**
     * A typed null, cast to Class[] or Object where an overload or varargs call must receive null
     * itself.
     */
    final static Object NULL_OBJECT = null;

    /**
     * Scans public methods, inherited ones included, in whatever order getMethods returns them.
     * Under DEFAULT a boolean primitive field looks for an is prefix; every other case looks for
     * get. A match needs the method name's length to equal the field name's length plus the prefix
     * length, and the lower-cased method name to end with the lower-cased field name: field active
     * finds isActive (8 = 6 + 2). Parameter counts are not checked, and the first match wins.
     */
    public static Method getGetter(Object instance, Field field, EncapsulationPolicy flag) {
        Class<?> klass = instance.getClass();
        Method[] methods = klass.getMethods();
        Method method = null;
        String prefix = "get";
        int offset = 3;
        if (flag.equals(EncapsulationPolicy.DEFAULT)) {
            boolean isBoolPrimitive = field.getType().equals(boolean.class);
            boolean isBool = field.getType().equals(Boolean.class);
            if (isBoolPrimitive && !isBool) {
                prefix = "is";
                offset = 2;
            }
        }
        for (Method eachMethod : methods) {
            boolean isGetter = eachMethod.getName().startsWith(prefix);
            if (isGetter) {
                int nameLength = eachMethod.getName().length();
                int expectedLength = field.getName().length() + offset;
                if (nameLength == expectedLength) {
                    String methodName = eachMethod.getName().toLowerCase(Locale.ENGLISH);
                    String fieldName = field.getName().toLowerCase(Locale.ENGLISH);
                    if (methodName.endsWith(fieldName)) {
                        method = eachMethod;
                        break;
                    }
                }

            }
        }
        return method;
    }

    public static Object getValue(Object instance, Field field, EncapsulationPolicy flag) {
        if (field == null) {
            return null;
        }
        Object value = null;

        // A null flag means NONE, that is, direct field access without a getter.
        EncapsulationPolicy policy = flag != null ? flag : EncapsulationPolicy.NONE;

        if (!policy.equals(EncapsulationPolicy.NONE)) {
            Method getter = Reflect.getGetter(instance, field, policy);
            if (getter == null) {
                throw new JsonException("Getter method couldn't found.Hint{:Encapsulation is not properly done for given object instance.}");
            }
            // Invoke failures are ignored and leave value null.
            try {
                value = getter.invoke(instance);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {

            }
        } else {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            try {
                value = field.get(instance);
            } catch (IllegalArgumentException | IllegalAccessException ex) {

            }
        }

        return value;
    }

    public static Object getValue(Object instance, Field field) {
        return Reflect.getValue(instance, field, EncapsulationPolicy.NONE);
    }

    /**
     * Returns the field on success and null otherwise. A null value is never written, because
     * isAssignable refuses it. Scalar fields receive Primitive's converted value; other fields
     * receive the value as given.
     */
    public static Field set(Field field, Object instance, Object value) {
        if (instance == null) {
            return null;
        }
        if (!Reflect.isAssignable(field, value)) {
            return null;
        }
        field.setAccessible(true);

        try {
            Object ref;
            if (Primitive.contains(field.getType())) {
                ref = Primitive.assignableForm(field.getType(), value, true);
            } else {
                ref = value;
            }
            field.set(instance, ref);
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            return null;
        }
        return field;
    }

    /**
     * Same write path as set, but reports success as a boolean instead of returning the field.
     */
    public static boolean assign(Field field, Object instance, Object value) {
        if (instance == null) {
            return false;
        }
        if (!Reflect.isAssignable(field, value)) {
            return false;
        }
        field.setAccessible(true);
        try {
            Object ref;
            if (Primitive.contains(field.getType())) {
                ref = Primitive.assignableForm(field.getType(), value, true);
            } else {
                ref = value;
            }
            field.set(instance, ref);
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            return false;
        }
        return true;
    }

    /**
     * An Integer value for an int field fails the plain isAssignableFrom test but passes the
     * scalar check. Array fields rely only on the first test, since Primitive.isAssignable refuses
     * array classes.
     */
    public static boolean isAssignable(Field field, Object instance) {
        if (instance == null || field == null) {
            return false;
        }

        if (field.getType().isAssignableFrom(instance.getClass())) {
            return true;
        }

        boolean isPrimitive = Primitive.isPrimitive(field.getType());
        return isPrimitive && Primitive.isAssignable(field.getType(), instance.getClass());

    }

    /**
     * Maps each argument to its runtime class, which must equal the parameter type exactly, so an
     * Integer argument never matches an int parameter. A null element alongside other arguments
     * throws NullPointerException.
     */
    public static Constructor getConstructor(Class<?> klass, Object... parameters) {
        if (parameters == null) {
            // Casting the null to Class[] routes the call to the Class overload with a null array.
            return Reflect.getConstructor(klass, (Class[]) NULL_OBJECT);
        } else if (parameters.length == 1 && parameters[0] == null) {
            return Reflect.getConstructor(klass, (Class[]) NULL_OBJECT);
        }
        int len = parameters.length;
        Class<?>[] klasses = new Class[len];
        for (int i = 0; i < len; i++) {
            klasses[i] = parameters[i].getClass();
        }
        return Reflect.getConstructor(klass, klasses);
    }

    public static Constructor getConstructor(Class<?> klass, Class<?>... parameters) {
        if (klass == null) {
            return null;
        }

        // Parameter count plus one; a value of 1 means no parameters were given.
        int len = parameters == null ? 1 : parameters.length + 1;

        boolean isDefault = len == 1;

        // A single null Class entry also counts as a default request.
        if (!isDefault) {
            if (parameters.length == 1 && parameters[0] == null) {
                isDefault = true;
            }
        }
        Constructor defaultConstructor = null;
        Constructor[] constructors = klass.getDeclaredConstructors();
        for (Constructor constructor : constructors) {
            // Every constructor examined is made accessible, whether it matches or not.
            constructor.setAccessible(true);
            Class[] params = constructor.getParameterTypes();
            int paramSize = params.length;
            // A default request takes the first constructor with exactly one parameter. Otherwise
            // the first declared parameter is skipped and the rest must equal the requested
            // classes in order: requesting (String) matches a constructor (X, String) for any X.
            if (isDefault) {
                if (paramSize == 1) {
                    defaultConstructor = constructor;
                    break;
                }
            } else {
                if (paramSize - 1 == parameters.length) {
                    boolean match = true;
                    for (int i = 0; i < params.length - 1; i++) {
                        if (!params[i + 1].equals(parameters[i])) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        defaultConstructor = constructor;
                        break;
                    }
                }
            }
        }
        return defaultConstructor;
    }

    /**
     * Instantiation failures are swallowed and yield null.
     */
    public static Object getInstance(Constructor constructor, Object... args) {
        if (constructor == null) {
            return null;
        }
        Object instance = null;
        boolean isDefault = false;

        if (args == null) {
            isDefault = true;
        } else if (args.length == 1) {
            if (args[0] == null) {
                isDefault = true;
            }
        }

        Class[] params = constructor.getParameterTypes();
        int paramSize = params.length;
        // A default request against a one-parameter constructor passes null for that single
        // parameter.
        if (isDefault && paramSize == 1) {
            try {
                // Casting to Object makes varargs send one null argument instead of a null array.
                instance = constructor.newInstance((Object) NULL_OBJECT);
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {

            }
        } else {
            try {
                instance = constructor.newInstance(args);
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            }
        }
        return instance;
    }

    public static Object getInstance(Class<?> klass) {
        if (klass == null) {
            return null;
        }
        Object instance = null;
        // Looks up the default constructor, meaning one that takes exactly one parameter, and
        // invokes it with null.
        Constructor constructor = Reflect.getConstructor(klass, NULL_OBJECT);
        if (constructor != null) {
            instance = Reflect.getInstance(constructor, NULL_OBJECT);
        }
        return instance;
    }

    /**
     * Looks only at fields declared on klass itself, not inherited ones; a missing or inaccessible
     * field yields null.
     */
    public static Field getField(Class<?> klass, String fieldName) {
        Field field;
        try {
            field = klass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException | SecurityException ex) {
            return null;
        }
        return field;
    }

    /**
     * A null instance, or a null or empty name, returns null before any reflection.
     */
    public static Field getField(Object instance, String fieldName) {
        if (instance == null) {
            return null;
        }
        if (fieldName == null) {
            return null;
        }
        if (fieldName.isEmpty()) {
            return null;
        }
        return Reflect.getField(instance.getClass(), fieldName);
    }

    public static Collection<String> getFieldNames(Object instance) {
        if (instance == null) {
            return Collections.emptySet();
        }
        return Reflect.getFieldNames(instance.getClass());
    }

    public static Collection<String> getFieldNames(Class<?> klass) {
        return Reflect.getFieldNames(klass, null);
    }

    public static Collection<String> getFieldNames(Object instance, int[] mod) {
        if (instance == null) {
            return Collections.emptySet();
        }
        return Reflect.getFieldNames(instance.getClass(), mod);
    }

    public static Collection<String> getFieldNames(Class<?> klass, int[] mod) {
        return Reflect.getFieldNames(klass, mod, new HashSet());
    }

    /**
     * Lists only fields declared on klass itself. The given collection is returned only when klass
     * is null or declares no fields; otherwise a new list is returned in its place. The this$0
     * field, which javac adds to inner classes for the enclosing instance, is skipped.
     */
    public static Collection<String> getFieldNames(Class<?> klass, int[] mod, Collection<String> stack) {
        if (klass == null) {
            return stack;
        }
        Field[] fields = klass.getDeclaredFields();
        int length = fields.length;
        if (length == 0) {
            return stack;
        }
        Collection<String> names = new LinkedList<>();

        boolean checkModifiers = mod != null;

        for (Field field : fields) {
            if (field.getName().equals("this$0")) {
                continue;
            }
            if (!checkModifiers || contained(field.getModifiers(), mod)) {
                String name = field.getName();
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Walks from klass up the superclass chain, stopping before Object, so subclass names come
     * first and a name declared in two classes appears twice. Synthetic fields and this$0 are
     * skipped.
     */
    public static Collection<String> getAllFieldNames(Class<?> klass, int[] mod) {
        if (klass == null) {
            return Collections.emptyList();
        }
        Field[] fields = klass.getDeclaredFields();
        int length = fields.length;
        if (length == 0) {
            return Collections.emptyList();
        }
        boolean checkModifiers = mod != null;

        Collection<String> names = new ArrayList<>();

        for (;;) {
            if (klass == null || klass == Object.class) {
                break;
            }

            for (Field field : klass.getDeclaredFields()) {

                if (field.getName().equals("this$0")) {
                    continue;
                }

                if (!checkModifiers || contained(field.getModifiers(), mod)) {
                    String name = field.getName();
                    if (!field.isSynthetic()) {
                        names.add(name);
                    }
                }
            }
            klass = klass.getSuperclass();
        }

        return names;
    }

    public static Collection<String> getAllFieldNames(Class<?> klass) {
        return Reflect.getAllFieldNames(klass, null);
    }

    public static Collection<String> getAllFieldNames(Object instance) {
        if (instance == null) {
            return Collections.emptyList();
        }
        return Reflect.getAllFieldNames(instance.getClass(), null);
    }

    /**
     * Compares the full modifier bitmask for equality, so a private final field (PRIVATE | FINAL =
     * 18) does not match an entry of PRIVATE (2).
     */
    static boolean contained(int mod, final int[] mods) {
        for (int i = 0; i < mods.length; i++) {
            if (mod == mods[i]) {
                return true;
            }
        }
        return false;
    }

}

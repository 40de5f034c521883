/*
 * Wraps a single scalar JSON value (string, number, boolean, char or null) as a JsonValue tagged
 * JsonLiteral. The Object constructor checks its argument with isLiteral and throws JsonException
 * if the check fails, while the typed constructors store their argument as given. toString prints
 * the wrapped value's own string form, or JsonNull's text when the value is null.
 */
package tr.com.torvato.json;

import java.math.BigDecimal;

import tr.com.torvato.core.Objects;
import tr.com.torvato.core.reflect.Primitives;

public final class JsonLiteral extends JsonValue {

  private final JsonType type = JsonType.JsonLiteral;
  private final Object value;

  public JsonLiteral(Object value) {
    // isLiteral(null) is true, so a null Object is accepted and stored here; the typed
    // constructors below skip this check entirely.
    if (!isLiteral(value)) {
      throw new JsonException("Parameter is not acceptable. {Hint: ErrorCode: 111}");
    }
    this.value = value;
  }

  public JsonLiteral(BigDecimal value) {
    this.value = value;
  }

  public JsonLiteral(int value) {
    this.value = value;
  }

  public JsonLiteral(double value) {
    this.value = value;
  }

  public JsonLiteral(float value) {
    this.value = value;
  }

  public JsonLiteral(long value) {
    this.value = value;
  }

  public JsonLiteral(byte value) {
    this.value = value;
  }

  public JsonLiteral(short value) {
    this.value = value;
  }

  public JsonLiteral(Number value) {
    this.value = value;
  }

  public JsonLiteral(boolean value) {
    this.value = value;
  }

  public JsonLiteral(Boolean value) {
    this.value = value;
  }

  public JsonLiteral(String value) {
    this.value = value;
  }

  public JsonLiteral(CharSequence value) {
    this.value = value;
  }

  public JsonLiteral(char value) {
    this.value = value;
  }

  @Override
  public String toString() {
    if (Objects.nonNull(getValue())) {
      return getValue().toString();
    }
    return new JsonNull().toString();
  }

  public static boolean isLiteral(Class<?> type) {
    Class<?> valueType = Primitives.toPrimitive(type);
    // True for String and for any type String is assignable to, so a valueType of CharSequence or
    // Object also passes here.
    if (valueType.isAssignableFrom(String.class)) {
      return true;
    }
    if (Primitives.isPrimitive(valueType)) {
      return true;
    }
    // Exact class match, so a subclass of BigDecimal is not counted as a literal by this step.
    if (valueType.equals(BigDecimal.class)) {
      return true;
    }
    return false;
  }

  public static <R> boolean isLiteral(R object) {
    if(object == null) {
      return true;
    }
    return isLiteral(object.getClass());
  }

  public boolean isNumber() {
    if (getValue() == null) {
      return false;
    }
    return Primitives.isNumber(getValue().getClass());
  }

  public boolean isString() {
    // A null value becomes a JsonNull, so the answer is false; a CharSequence or char value also
    // gives false because only String counts.
    return getNullSafeValue() instanceof String;
  }

  private Object getNullSafeValue() {
    return getValue() == null ? new JsonNull() : getValue();
  }

  public Object getValue() {
    return value;
  }

   @Override
  public JsonType getType() {
    return this.type;
  }
}

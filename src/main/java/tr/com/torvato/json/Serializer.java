package tr.com.torvato.json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;

public interface Serializer<Q> {

    public JSONObject serialize(SerializerContext<Q> context);

    public default JSONArray serialize(JSONArray jsonArray, Collection<Object> obj, SerializationPolicy policy) {
        return JSON.set(jsonArray, obj, policy);
    }

    public default JSONArray serialize(JSONArray jsonArray, Object[] obj, SerializationPolicy policy) {
        return JSON.set(jsonArray, obj, policy);
    }

    /**
     * Writes value under fieldName. value must not be null, because its class is read first. When
     * the policy allows enums, an enum is written as its toString() text. Arrays, primitive ones
     * too, and collections are written as a JSONArray, and any other value but an enum as a plain
     * value or a serialized object.
     */
    public default JSONObject bind(JSONObject json, String fieldName, Object value, SerializationPolicy policy) {
        boolean writeValue = false;
        if (value.getClass().isEnum() && policy.getSerializeEnum()) {
            value = value.toString();
            writeValue = true;
        } else {
            if (value.getClass().isArray()) {
                Object[] array = new Object[Array.getLength(value)];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Array.get(value, i);
                }
                json.put(fieldName, JSON.set(new JSONArray(), array, policy));
            } else if (value instanceof Collection) {
                json.put(fieldName, JSON.set(new JSONArray(), (Collection) value, policy));
            } else if (!value.getClass().isEnum()) {
                writeValue = true;
            }
        }

        if (writeValue) {
            if (Primitive.contains(value)) {
                json.put(fieldName, value);
            } else {
                json = JSON.set(json, fieldName, JSON.serialize(value, policy));
            }
        }
        return json;
    }

    public default void assign(String fieldName, Q instance, Object value) {
        Reflect.set(
                Reflect.getField(instance.getClass(), fieldName),
                instance, value);
    }

    /**
     * Returns null when the instance's class has no field of that name.
     */
    public default Object get(String fieldName, Q instance) {
        Field field = Reflect.getField(instance.getClass(), fieldName);
        if (field == null) return null;
        return Reflect.getValue(
                instance,
                field);
    }
}

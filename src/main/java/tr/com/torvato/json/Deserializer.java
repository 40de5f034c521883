package tr.com.torvato.json;

import java.lang.reflect.Field;
import java.util.Collection;

public interface Deserializer<Q> {

    /**
     * Creates an object instance regarding the content of the DeserializerContext provided
     *
     * @param ctx the deserialization context
     * @return the created instance
     */
    Q deserialize(DeserializerContext<Q> ctx);

    /**
     * Binds {@code source} to the {@code field} in the {@code instance} regarding the {@code policy}
     *
     * @param source represent JSON source string
     * @param instance represent the object instance which is outcome of the deserializeration process
     * @param field represent the property in the instance
     * @param policy represents policy to be be followed to bind
     * @return the value of the field in the {@code instance}
     */
    default Object bind(Object source, Object instance, Field field, DeserializationPolicy policy) {
        Class<?> fieldType = field.getType();
        // Done before any branch so that private and protected fields can be written.
        field.setAccessible(true);

        // Primitive values are passed through unchanged; every other branch parses
        // source.toString(), so source must not be null there.
        if (Primitive.contains(field.getType())) {
            field = Reflect.set(field, instance, source);
        } else if (Collection.class.isAssignableFrom(fieldType)) {
            field = Reflect.set(field, instance, deserializeCollection(source.toString(), field, policy));
        } else if (fieldType.isArray()) {
            field = Reflect.set(field, instance, deserializeArray(source.toString(), field, policy));
        } else {
            field = Reflect.set(field, instance, JSON.deserialize(source.toString(), field.getType(), policy));
        }
        // Reflect.set returns null when the value was not assignable or could not be written, and
        // getValue then returns null.
        return Reflect.getValue(instance, field);
    }

    /**
     * Creates a {@link Collection} instance regarding the information
     * {@code field} provides
     *
     * The {@code field} must have a Collection type, other than conversion of
     * given {@code JSON} string to {@link Collection} instance will be failed
     *
     * @param json represents json string
     * @param field field in which {@code json} source string binds to
     * @param opt options for deserialization process
     * @return the deserialized collection
     */
    default Collection<? super Object> deserializeCollection(String json, Field field, DeserializationPolicy opt) {
        return JSON.deserializeCollection(json, field, opt);
    }

    /**
     * Creates an array instance regarding the information {@code field}
     * provides
     *
     * The {@code field} must have an array type, other than conversion of
     * given {@code JSON} string to array instance will be failed
     *
     * @param json represents json string
     * @param field field in which {@code json} source string binds to
     * @param opt options for deserialization process
     * @return the deserialized array
     */
    default Object deserializeArray(String json, Field field, DeserializationPolicy opt) {
        return JSON.deserializeArray(json, field, opt);
    }

    /**
     * Looks only at fields declared on the instance's own class, so an inherited field name gives
     * false.
     */
    default boolean isAssignable(String fieldName, Q instance, Object value) {
        return Reflect.isAssignable(Reflect.getField(instance, fieldName), value);
    }

    /**
     * instance must be non-null; a field name not declared on its class returns false.
     */
    default boolean assign(String fieldName, Q instance, Object value) {
        return Reflect.assign(Reflect.getField(instance.getClass(), fieldName), instance, value);
    }

}

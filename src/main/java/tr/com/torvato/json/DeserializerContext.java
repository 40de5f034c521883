/*
 * Supplies a Deserializer with the source value, the policy, the target field and the instance.
 */
package tr.com.torvato.json;

import java.lang.reflect.Field;

public interface DeserializerContext<Q> {

    Object getSource();

    DeserializationPolicy getPolicy();

    Field getField();

    Object getInstance();

}

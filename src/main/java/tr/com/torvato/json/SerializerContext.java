/*
 * Supplies a custom serializer with the source object, policy, field name and instance.
 */
package tr.com.torvato.json;

public interface SerializerContext<Q> {

    public JSONObject getSource();

    public SerializationPolicy getPolicy();

    public String getFieldName();

    public Q getInstance();

}

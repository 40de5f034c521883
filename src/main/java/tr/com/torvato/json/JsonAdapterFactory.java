/*
 * Hands out a JsonAdapter for a requested Token type, given the Json instance.
 */
package tr.com.torvato.json;

import tr.com.torvato.json.type.Token;

public interface JsonAdapterFactory
{
    public <T> JsonAdapter<T> call(Json json ,Token<T> type);

}

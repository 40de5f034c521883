/*
 * Reads a T from a JsonStream, using a JsonDeserializerContext typed to the same T.
 */
package tr.com.torvato.json;

import tr.com.torvato.json.codec.JsonDeserializerContext;
import tr.com.torvato.json.stream.JsonStream;

public abstract class JsonDeserializer<T> 
{
	public abstract T read(final JsonStream stream, final JsonDeserializerContext<T> context);
}

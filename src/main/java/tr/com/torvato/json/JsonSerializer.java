/*
 * Base type for custom writers that emit a T value into a JsonBuffer, given a serializer context.
 */
package tr.com.torvato.json;

import tr.com.torvato.json.codec.JsonSerializerContext;
import tr.com.torvato.json.stream.JsonBuffer;

public abstract class JsonSerializer<T> {

  public abstract void write(JsonBuffer out, JsonSerializerContext<T> ctx);

}

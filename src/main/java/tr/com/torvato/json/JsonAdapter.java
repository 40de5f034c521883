/*
 * Converts a T in both directions: written into a JsonBuffer, and read back from a JsonStream.
 */
package tr.com.torvato.json;

import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.stream.JsonStream;

public abstract class JsonAdapter<T>
{
    public abstract void write(JsonBuffer writer , T instance);
    public abstract T read(JsonStream stream);

}

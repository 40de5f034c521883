package tr.com.torvato.json;

import java.io.StringWriter;

import tr.com.torvato.json.stream.JsonWriter;

/**
 * A JsonWriter that writes into a {@link StringWriter}; the produced JSON text
 * is obtained through {@link #toString()}.
 */
public class JSONStringer extends JsonWriter {

    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
        // The StringWriter buffers everything written, so toString can return the whole text at
        // once.
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if the
     * construction of the JSON text is not done.
     *
     * @return The JSON text.
     */
    @Override
    public String toString() {
        // Only mode 'd' returns the buffered text; every other mode returns null.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}

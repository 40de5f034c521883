/*
 * A JsonWriter that reports its writing state from the inherited mode character and gives out its
 * text only once writing is complete. getStatus maps each known mode character to a Status and
 * throws for any other character. toString returns null until the mode is 'd', so isEmpty is true
 * for every unfinished buffer.
 */
package tr.com.torvato.json.stream;

import java.io.StringWriter;

import tr.com.torvato.core.Objects;
import tr.com.torvato.json.JsonException;
import tr.com.torvato.json.JsonValue;

public class JsonBuffer extends JsonWriter {

	public static enum Status {
		INITIAL, ARRAY, KEY, OBJECT, DONE
	}

	public JsonBuffer() {
		super(new StringWriter());
	}

	public JsonBuffer(Appendable w) {
		super(w);
	}
	
	/**
	 * Builds a buffer that already holds the value's full text. Because it is in the done state,
	 * toString returns that text immediately.
	 */
	public static JsonBuffer fromJson(JsonValue json) {
		StringWriter writer = new StringWriter();
		String text = json.toString();
		writer.write(text);
		// The whole value is written, so the buffer is complete.
		JsonBuffer buffer = new JsonBuffer(writer);
		buffer.mode = 'd';
		return buffer;
	}

	public Status getStatus() {
		if (mode == 'i') {
			return Status.INITIAL;
		} else if (mode == 'a') {
			return Status.ARRAY;
		} else if (mode == 'k') {
			return Status.KEY;
		} else if (mode == 'o') {
			return Status.OBJECT;
		} else if (mode == 'd') {
			return Status.DONE;
		} else {
			throw new JsonException("Unknown Status. {Hint: ErrorCode: 112}");
		}
	}

	/**
	 * True while the buffer is unfinished, not only when nothing has been written, because
	 * toString returns null before the done state.
	 */
	public boolean isEmpty() {
		return Objects.isNull(this.toString());
	}

	@Override
	public String toString() {
		return (this.mode == 'd' ? this.writer.toString() : null);
	}
}

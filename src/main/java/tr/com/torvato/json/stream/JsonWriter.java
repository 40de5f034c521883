package tr.com.torvato.json.stream;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import tr.com.torvato.json.JSONString;
import tr.com.torvato.json.JsonException;
import tr.com.torvato.json.JsonNull;
import tr.com.torvato.json.JsonObject;

/**
 * Writes one JSON object or array into an Appendable, call by call. mode is 'i' before anything,
 * 'k' where an object takes its next key, 'o' where it takes the value of that key, 'a' inside an
 * array and 'd' once the outermost object or array is closed. A call out of sequence throws
 * JsonException.
 */
public class JsonWriter {

	protected char mode = 'i';
	protected Appendable writer;

	/**
	 * The modes to go back to as each open object or array is closed.
	 */
	private final Deque<Character> stack = new ArrayDeque<>();
	private boolean comma;

	public JsonWriter(Appendable writer) {
		this.writer = writer;
	}

	public JsonWriter beginObject() {
		return begin('k', '{');
	}

	public JsonWriter endObject() {
		return end('k', '}');
	}

	public JsonWriter beginArray() {
		return begin('a', '[');
	}

	public JsonWriter endArray() {
		return end('a', ']');
	}

	public JsonWriter key(String key) {
		if (mode != 'k' || key == null) {
			throw misplaced("key");
		}
		append(JsonObject.quote(key) + ":");
		mode = 'o';
		comma = false;
		return this;
	}

	/**
	 * Numbers and booleans are written bare, JsonNull's text form as null, a JsonString or
	 * JSONString as its own text, and anything else as a quoted string.
	 */
	public JsonWriter value(Object value) {
		if (mode != 'a' && mode != 'o') {
			throw misplaced("value");
		}
		String text;
		if (value == null || new JsonNull().toString().equals(value)) {
			text = "null";
		} else if (value instanceof Number || value instanceof Boolean) {
			text = value.toString();
		} else if (value instanceof JsonString) {
			text = ((JsonString) value).toJsonString();
		} else if (value instanceof JSONString) {
			text = ((JSONString) value).toJSONString();
		} else {
			text = JsonObject.quote(value.toString());
		}
		append(text);
		done(mode);
		return this;
	}

	private JsonWriter begin(char inner, char bracket) {
		if (mode != 'i' && mode != 'a' && mode != 'o') {
			throw misplaced(String.valueOf(bracket));
		}
		append(String.valueOf(bracket));
		stack.push(mode);
		mode = inner;
		comma = false;
		return this;
	}

	private JsonWriter end(char inner, char bracket) {
		if (mode != inner) {
			throw misplaced(String.valueOf(bracket));
		}
		comma = false;
		append(String.valueOf(bracket));
		done(stack.pop());
		return this;
	}

	/**
	 * An element is complete in the given mode: the next one needs a comma.
	 */
	private void done(char outer) {
		mode = outer == 'i' ? 'd' : outer == 'o' ? 'k' : outer;
		comma = true;
	}

	private void append(String text) {
		try {
			if (comma) {
				writer.append(',');
			}
			writer.append(text);
		} catch (IOException ex) {
			throw new JsonException("JsonWriter couldn't write. {Hint: ErrorCode: 123}", ex);
		}
	}

	private JsonException misplaced(String what) {
		return new JsonException("Misplaced " + what + " in mode " + mode + ". {Hint: ErrorCode: 123}");
	}
}

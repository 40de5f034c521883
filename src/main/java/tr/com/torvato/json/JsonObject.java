package tr.com.torvato.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A JSON object. Keys keep the order of the text; values are String, Character (a string of one
 * character), Boolean, Integer, Long, BigDecimal, null, JsonObject or JsonArray.
 */
public final class JsonObject extends JsonValue {

	/**
	 * The characters a JSON string escapes, and the letters that stand for them after a backslash.
	 */
	static final String ESCAPED = "\"\\\b\f\n\r\t";
	static final String ESCAPES = "\"\\bfnrt";

	final Map<String, Object> map = new LinkedHashMap<>();

	public JsonObject() {
	}

	/**
	 * Text that is not one JSON object throws JsonException.
	 */
	public JsonObject(String text) {
		new JsonParser(text).read(this);
	}

	public Set<String> keySet() {
		return map.keySet();
	}

	public Iterator<String> keys() {
		return keySet().iterator();
	}

	public Object get(String key) {
		return map.get(key);
	}

	@Override
	public String toString() {
		return toString(0);
	}

	/**
	 * Each member on its own line, indented by indent spaces a level; 0 gives the compact text.
	 */
	public String toString(int indent) {
		StringBuilder out = new StringBuilder();
		write(out, this, indent, 0);
		return out.toString();
	}

	@Override
	public JsonType getType() {
		return JsonType.JsonObject;
	}

	static void write(StringBuilder out, Object value, int indent, int depth) {
		if (value instanceof JsonObject || value instanceof JsonArray) {
			boolean object = value instanceof JsonObject;
			Iterator<?> items = object ? ((JsonObject) value).map.entrySet().iterator() : ((JsonArray) value).list.iterator();
			out.append(object ? '{' : '[');
			boolean empty = true;
			while (items.hasNext()) {
				Object item = items.next();
				if (!empty) {
					out.append(',');
				}
				newLine(out, indent, depth + 1);
				if (object) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
					out.append(quote((String) entry.getKey())).append(indent > 0 ? ": " : ":");
					item = entry.getValue();
				}
				write(out, item, indent, depth + 1);
				empty = false;
			}
			if (!empty) {
				newLine(out, indent, depth);
			}
			out.append(object ? '}' : ']');
		} else if (value == null || value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append(quote(value.toString()));
		}
	}

	private static void newLine(StringBuilder out, int indent, int depth) {
		if (indent > 0) {
			out.append('\n');
			for (int i = 0; i < indent * depth; i++) {
				out.append(' ');
			}
		}
	}

	/**
	 * The text as a JSON string: in double quotes, with quotes, backslashes and control characters
	 * escaped.
	 */
	public static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			int escape = ESCAPED.indexOf(c);
			if (escape >= 0) {
				out.append('\\').append(ESCAPES.charAt(escape));
			} else if (c < ' ') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}

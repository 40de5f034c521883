package tr.com.torvato.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array, holding the same kinds of value as JsonObject.
 */
public final class JsonArray extends JsonValue {

	final List<Object> list = new ArrayList<>();

	JsonArray() {
	}

	/**
	 * Text that is not one JSON array throws JsonException.
	 */
	public JsonArray(String text) {
		new JsonParser(text).read(this);
	}

	public Iterator<Object> iterator() {
		return list.iterator();
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		JsonObject.write(out, this, 0, 0);
		return out.toString();
	}

	@Override
	public JsonType getType() {
		return JsonType.JsonArray;
	}
}

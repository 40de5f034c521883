/*
 * The JSON null literal: its text is null and its type JsonNull.
 */
package tr.com.torvato.json;

/**
 * The JSON null value.
 */
public final class JsonNull extends JsonValue {

	@Override
	public String toString() {
		return "null";
	}

	@Override
	public JsonType getType() {
		return JsonType.JsonNull;
	}
}

package tr.com.torvato.json.codec;

import tr.com.torvato.json.JsonAdapter;
import tr.com.torvato.json.JsonException;
import tr.com.torvato.json.JsonLiteral;
import tr.com.torvato.json.JsonValue;
import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.stream.JsonStream;

/**
 * Adapter for Number: writes the number and reads back the number the JSON value holds, an
 * Integer, Long or BigDecimal.
 */
public class JsonNumberAdapter extends JsonAdapter<Number> {

	@Override
	public void write(JsonBuffer buffer, Number object) {
		buffer.value(object);
	}

	@Override
	public Number read(JsonStream stream) {
		JsonValue value = stream.nextValue();
		if (value instanceof JsonLiteral && ((JsonLiteral) value).isNumber()) {
			return (Number) ((JsonLiteral) value).getValue();
		}
		throw new JsonException("Next value of JsonStream is not instance of Number. {Hint: ErrorCode: 124}");
	}
}

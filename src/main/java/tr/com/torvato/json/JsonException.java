package tr.com.torvato.json;

/**
 * Unchecked error of the library; the message carries its code as "{Hint: ErrorCode: N}".
 */
public class JsonException extends RuntimeException {

	public JsonException(String message) {
		super(message);
	}

	public JsonException(String message, Throwable cause) {
		super(message, cause);
	}
}

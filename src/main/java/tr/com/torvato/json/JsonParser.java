/*
 * Reads JSON text by recursive descent over one cursor, index, which each reader method moves past
 * what it consumes. read fills the JsonObject or JsonArray it is given, then end requires that
 * only white space remains. readValue picks the object, array, string, word or number reader from
 * the first non-space character. skip, next and expect do all white-space skipping and punctuation
 * matching, and every failure is a JsonException from error, which carries the cursor position.
 */
package tr.com.torvato.json;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads JSON text into JsonObject and JsonArray. A whole number is held as an Integer where it
 * fits, else a Long, else a BigDecimal; a number with a fraction or exponent as a BigDecimal.
 */
final class JsonParser {

	/**
	 * Group 1 is the fraction and group 2 the exponent. A leading zero stands alone, so in "012"
	 * only "0" matches and the following '1' then fails the next expect.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?(?:0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

	private final String text;
	/**
	 * Position of the next unread character; it is never moved backwards.
	 */
	private int index;

	JsonParser(String text) {
		if (text == null) {
			throw new JsonException("Text is null. {Hint: ErrorCode: 122}");
		}
		this.text = text;
	}

	void read(JsonObject object) {
		readObject(object);
		// Without this check, "{}x" would read as an empty object and the trailing text would be
		// lost.
		end();
	}

	void read(JsonArray array) {
		readArray(array);
		end();
	}

	private void end() {
		if (skip() != 0) {
			throw error("End of text expected");
		}
	}

	private void readObject(JsonObject object) {
		expect('{');
		if (next('}')) {
			return;
		}
		do {
			if (skip() != '"') {
				throw error("Key expected");
			}
			String key = readString();
			expect(':');
			// A repeated key replaces the earlier value but keeps its first place in the
			// LinkedHashMap.
			object.map.put(key, readValue());
		} while (next(','));
		expect('}');
	}

	private void readArray(JsonArray array) {
		expect('[');
		if (next(']')) {
			return;
		}
		do {
			array.list.add(readValue());
		} while (next(','));
		expect(']');
	}

	private Object readValue() {
		switch (skip()) {
		case '{':
			JsonObject object = new JsonObject();
			readObject(object);
			return object;
		case '[':
			JsonArray array = new JsonArray();
			readArray(array);
			return array;
		case '"':
			String string = readString();
			// A one-character string becomes a Character: "z" gives 'z', "zz" gives a String.
			return string.length() == 1 ? (Object) string.charAt(0) : string;
		case 't':
			return readWord("true", Boolean.TRUE);
		case 'f':
			return readWord("false", Boolean.FALSE);
		case 'n':
			return readWord("null", null);
		default:
			// Any other start is tried as a number; text that does not match throws "Value
			// expected".
			return readNumber();
		}
	}

	private Object readWord(String word, Object value) {
		if (!text.startsWith(word, index)) {
			throw error("Value expected");
		}
		index += word.length();
		return value;
	}

	private Object readNumber() {
		Matcher matcher = NUMBER.matcher(text).region(index, text.length());
		if (!matcher.lookingAt()) {
			throw error("Value expected");
		}
		index = matcher.end();
		if (matcher.group(1) != null || matcher.group(2) != null) {
			return new BigDecimal(matcher.group());
		}
		BigInteger number = new BigInteger(matcher.group());
		// 2147483647 has bitLength 31 and gives an Integer; 2147483648 has bitLength 32 and gives
		// a Long; -2147483648 has bitLength 31 and stays an Integer.
		if (number.bitLength() < 32) {
			return number.intValue();
		}
		if (number.bitLength() < 64) {
			return number.longValue();
		}
		// Whole numbers that need 64 or more bits keep their exact value as a BigDecimal.
		return new BigDecimal(number);
	}

	private String readString() {
		expect('"');
		StringBuilder out = new StringBuilder();
		while (true) {
			if (index >= text.length()) {
				throw error("Unterminated string");
			}
			char c = text.charAt(index++);
			if (c == '"') {
				return out.toString();
			}
			if (c < ' ') {
				throw error("Control character in string");
			}
			if (c != '\\') {
				out.append(c);
				continue;
			}
			// A backslash at the very end yields 0, which matches no case and falls through to
			// "Bad escape".
			char escape = index < text.length() ? text.charAt(index++) : 0;
			int at = JsonObject.ESCAPES.indexOf(escape);
			if (at >= 0) {
				out.append(JsonObject.ESCAPED.charAt(at));
			} else if (escape == '/') {
				out.append(escape);
			} else if (escape == 'u') {
				try {
					// Fewer than four characters left makes substring throw, and non-hex digits
					// make parseInt throw; both are caught below.
					out.append((char) Integer.parseInt(text.substring(index, index + 4), 16));
				} catch (RuntimeException ex) {
					throw error("Bad unicode escape");
				}
				// The cursor moves only after a successful parse, so an error index points at the
				// four digits.
				index += 4;
			} else {
				throw error("Bad escape");
			}
		}
	}

	/**
	 * Skips white space and gives the character there, or 0 at the end of the text.
	 */
	private char skip() {
		// Only the four white-space characters JSON allows are skipped.
		while (index < text.length() && " \t\n\r".indexOf(text.charAt(index)) >= 0) {
			index++;
		}
		return index < text.length() ? text.charAt(index) : 0;
	}

	private boolean next(char c) {
		if (skip() == c) {
			index++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!next(c)) {
			throw error("'" + c + "' expected");
		}
	}

	private JsonException error(String message) {
		return new JsonException(message + " at index " + index + ". {Hint: ErrorCode: 122}");
	}
}

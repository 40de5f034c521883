/*
 * Wraps one JSON value (an object, an array or a literal) as a cursor that adapters read from. A
 * queue of key/value entries is built lazily on first use from the object's members, the array's
 * elements or the single literal. next takes an entry off the queue, while peek looks at the head
 * without taking it. Each move sets the status to the kind of the current value. Typed next and
 * peek methods convert the current value's text, and end drops the entry and queue and sets End.
 */
package tr.com.torvato.json.stream;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import tr.com.torvato.core.Objects;
import tr.com.torvato.core.tuple.NativeEntry;
import tr.com.torvato.json.JsonArray;
import tr.com.torvato.json.JsonException;
import tr.com.torvato.json.JsonLiteral;
import tr.com.torvato.json.JsonNull;
import tr.com.torvato.json.JsonObject;
import tr.com.torvato.json.JsonValue;

public final class JsonStream {

	/**
	 * Begin and End are cursor states set by begin and end; the other constants name the kind of
	 * the current value.
	 */
	public static enum Status {
		Begin, JsonNull, Object, Array, Number, Bool, Char, String, End
	}

	/**
	 * The constructors set at most one of these three, chosen by the input kind, and the is*Stream
	 * methods depend on that.
	 */
	private final JsonObject jsonObject;
	private final JsonArray jsonArray;
	private final JsonLiteral jsonLiteral;
	/**
	 * Null until getQueue builds it; end sets it back to null, so a later getQueue rebuilds it
	 * from the held value.
	 */
	private Queue<Map.Entry<String, JsonValue>> queue;
	private Map.Entry<String, JsonValue> entry;
	private Status status;

	public JsonStream(JsonValue jsonValue) {
		if (jsonValue instanceof JsonLiteral) {
			this.jsonLiteral = (JsonLiteral) jsonValue;
			this.jsonArray = null;
			this.jsonObject = null;
		} else if (jsonValue instanceof JsonArray) {
			this.jsonArray = (JsonArray) jsonValue;
			this.jsonLiteral = null;
			this.jsonObject = null;
		} else if (jsonValue instanceof JsonObject) {
			this.jsonObject = (JsonObject) jsonValue;
			this.jsonLiteral = null;
			this.jsonArray = null;
		} else if (jsonValue instanceof JsonNull) {
			// A JsonNull becomes a literal holding null, so it streams as one entry while the
			// status below is set to JsonNull.
			this.jsonLiteral = new JsonLiteral((Object) null);
			this.jsonArray = null;
			this.jsonObject = null;
		} else {
			throw new JsonException("Unrecognized JsonValue. {Hint: ErrorCode: 113}");
		}
		// The status starts as the kind of the whole value, so callers can check for Array before
		// iterating, as JsonMapAdapter does.
		resetStatus(jsonValue);
	}

	public JsonStream(JsonLiteral jsonLiteral) {
		this.jsonObject = null;
		this.jsonArray = null;
		this.jsonLiteral = jsonLiteral;
		resetStatus(jsonLiteral);
	}

	public JsonStream(JsonObject json) {
		this.jsonArray = null;
		this.jsonLiteral = null;
		this.jsonObject = json;
		setStatus(Status.Object);
	}

	public JsonStream(JsonArray jsonArray) {
		this.jsonObject = null;
		this.jsonLiteral = null;
		this.jsonArray = jsonArray;
		setStatus(Status.Array);
	}

	/**
	 * Object members become entries keyed by member name, and array elements become entries with a
	 * null key. An object member that is not a literal, object or array throws, whereas an array
	 * element of another kind is stored with a null value.
	 */
	private Queue<Map.Entry<String, JsonValue>> getQueue() {
		if (queue == null) {
			queue = new LinkedList<Map.Entry<String, JsonValue>>();
			if (isObjectStream()) {
				for (Iterator<String> i = jsonObject.keys(); i.hasNext();) {
					final String next = i.next();
					Object value = jsonObject.get(next);
					final JsonValue jval;
					if (JsonLiteral.isLiteral(value)) {
						jval = new JsonLiteral(value);
					}

					else if (value instanceof JsonObject) {
						jval = (JsonObject) value;
					}

					else if (value instanceof JsonArray) {
						jval = (JsonArray) value;
					}

					else {
						throw new JsonException(
								"Found object is not instance of JsonLiteral, JsonObject or JsonArray.{Hint: ErrorCode:114}");
					}
					queue.add(NativeEntry.of(next, jval));
				}
			} else if (isArrayStream()) {
				for (Iterator<Object> i = jsonArray.iterator(); i.hasNext();) {
					final Object next = i.next();
					final JsonValue jval;
					if (JsonLiteral.isLiteral(next)) {
						jval = new JsonLiteral(next);
					} else if (next instanceof JsonObject) {
						jval = (JsonObject) next;
					} else if (next instanceof JsonArray) {
						jval = (JsonArray) next;
					} else {
						jval = null;
					}
					queue.add(NativeEntry.of((String) null, jval));
				}
			} else if (isLiteralStream()) {
				final JsonValue jval = jsonLiteral;
				queue.add(NativeEntry.of((String) null, jval));
			}
		}
		return queue;
	}

	/**
	 * A literal whose value has any other class leaves the status unchanged.
	 */
	private void resetStatus(JsonLiteral literal) {
		if (literal.getValue() == null) {
			setStatus(Status.JsonNull);
		} else if (literal.getValue() instanceof Number) {
			setStatus(Status.Number);
		} else if (literal.getValue() instanceof Boolean) {
			setStatus(Status.Bool);
		} else if (literal.getValue() instanceof Character) {
			setStatus(Status.Char);
		} else if (literal.getValue() instanceof String) {
			setStatus(Status.String);
		}
	}

	private void resetStatus(JsonValue value) {
		if (value instanceof JsonNull) {
			setStatus(Status.JsonNull);
		} else if (value instanceof JsonLiteral) {
			resetStatus((JsonLiteral) value);
		} else if (value instanceof JsonObject) {
			setStatus(Status.Object);
		} else if (value instanceof JsonArray) {
			setStatus(Status.Array);
		} else {
			throw new JsonException("Unspotted Status. {Hint: ErrorCode:115}");
		}
	}

	/**
	 * True while entries remain that have not been consumed; only next and the next* methods
	 * consume entries.
	 */
	public boolean hasNext() {
		return !(getQueue().isEmpty());
	}

	/**
	 * Both key and value read the current entry set by begin, peek or next, and they return null
	 * before any move or after end. Array entries always have a null key.
	 */
	public String key() {
		if (Objects.isNull(getEntry())) {
			return null;
		} else {
			return getEntry().getKey();
		}
	}

	public JsonValue value() {
		if (Objects.isNull(getEntry())) {
			return null;
		} else {
			return getEntry().getValue();
		}
	}

	/**
	 * Initial action on the JsonStream, peek first element.
	 */
	public void begin() {
		// The Begin status is set after setEntry, so it replaces the value-kind status. begin does
		// not consume, so a following next returns the same first entry.
		final Map.Entry<String, JsonValue> next = getQueue().peek();
		setEntry(next);
		setStatus(Status.Begin);
	}

	/**
	 * Unlike next, peek throws on an empty queue instead of reporting false.
	 */
	public JsonValue peek() {
		final Map.Entry<String, JsonValue> next = getQueue().peek();
		if (Objects.isNull(next)) {
			throw new JsonException("There is no more element in JsonStream. {Hint: ErrorCode:116}");
		}
		setEntry(next);
		return next.getValue();
	}

	/**
	 * When the queue is exhausted, the current entry and status stay on the last element consumed.
	 */
	public boolean next() {
		final Map.Entry<String, JsonValue> next = getQueue().poll();
		if (Objects.nonNull(next)) {
			setEntry(next);
			return true;
		} else {
			return false;
		}
	}

	public String nextString() {
		if (!next()) {
			throw new JsonException("There is no more element in JsonStream. {Hint: ErrorCode:116}");
		}
		return value().toString();
	}

	/**
	 * Reads the head entry's text without consuming it.
	 */
	public String peekString() {
		peek();
		return value().toString();
	}

	/**
	 * The text is parsed through BigDecimal, so "3.9" gives 3. Out-of-range values keep only the
	 * low-order bits, and non-numeric text throws NumberFormatException. The other numeric next
	 * and peek methods follow the same rules for their types.
	 */
	public int nextInt() {
		return new BigDecimal(nextString()).intValue();
	}

	public int peekInt() {
		return new BigDecimal(peekString()).intValue();
	}

	public double nextDouble() {
		return new BigDecimal(nextString()).doubleValue();
	}

	public double peekDouble() {
		return new BigDecimal(peekString()).doubleValue();
	}

	public long nextLong() {
		return new BigDecimal(nextString()).longValue();
	}

	public long peekLong() {
		return new BigDecimal(peekString()).longValue();
	}

	public float nextFloat() {
		return new BigDecimal(nextString()).floatValue();
	}

	public float peekFloat() {
		return new BigDecimal(peekString()).floatValue();
	}

	public short nextShort() {
		return new BigDecimal(nextString()).shortValue();
	}

	public short peekShort() {
		return new BigDecimal(peekString()).shortValue();
	}

	public byte nextByte() {
		return new BigDecimal(nextString()).byteValue();
	}

	public byte peekByte() {
		return new BigDecimal(peekString()).byteValue();
	}

	/**
	 * The entry is consumed even when the method then throws because the value is not a Character;
	 * nextBool and nextArray behave the same way.
	 */
	public char nextChar() {
		if (!next()) {
			throw new JsonException("There is no more element in JsonStream. {Hint: ErrorCode:117}");
		}
		if (value() instanceof JsonLiteral) {
			JsonLiteral literal = (JsonLiteral) value();
			if (literal.getValue() instanceof Character) {
				return (Character) literal.getValue();
			}
		}
		throw new JsonException("Next value of JsonStream is not instance of Character. {Hint: ErrorCode:118}");
	}

	public boolean nextBool() {
		if (!next()) {
			throw new JsonException("There is no more element in JsonStream. {Hint: ErrorCode:117}");
		}

		if (value() instanceof JsonLiteral) {
			JsonLiteral literal = (JsonLiteral) value();
			if (literal.getValue() instanceof Boolean) {
				return (Boolean) literal.getValue();
			}
		}
		throw new JsonException("Next value of JsonStream is not instance of Boolean. {Hint: ErrorCode:119}");
	}

	public JsonArray nextArray() {
		if (!next()) {
			throw new JsonException("There is no more element in JsonStream. {Hint: ErrorCode:117}");
		}
		if (value() instanceof JsonArray) {
			return (JsonArray) value();
		}
		throw new JsonException("Next value of JsonStream is not instance of JsonArray. {Hint: ErrorCode:120}");
	}

	/**
	 * Checks only the current entry and never looks at the queue, so begin, peek or next must have
	 * set an entry first.
	 */
	public JsonArray peekArray() {
		if (value() instanceof JsonArray) {
			return (JsonArray) value();
		}
		throw new JsonException("Peek value of JsonStream is not instance of JsonArray. {Hint: ErrorCode:121}");
	}

	/**
	 * Returns the current value as a JsonObject, or throws if it is not one.
	 */
	public JsonObject peekObject() {
		if (value() instanceof JsonObject) {
			return (JsonObject) value();
		}
		throw new JsonException("Peek value of JsonStream is not instance of JsonObject. {Hint: ErrorCode:98}");
	}

	public String nextKey() {
		if (!next()) {
			throw new JsonException("There is no more element in JsonStream. {Hint: ErrorCode:117}");
		}
		return key();

	}

	/**
	 * JsonMapAdapter calls this twice per pair to take the key and then the value.
	 */
	public JsonValue nextValue() {
		if (!next()) {
			throw new JsonException("There is no more element in JsonStream. {Hint: ErrorCode:117}");
		}

		return value();

	}

	/**
	 * when transaction of the JsonStream is completed,
	 * finalize(consume/remove) the references
	 */
	public void end() {
		setEntry(null);
		setQueue(null);
		setStatus(Status.End);
	}

	/**
	 * Returns a snapshot of the remaining values without consuming any. A literal stream always
	 * returns its literal, even after next has consumed it.
	 */
	public Iterator<JsonValue> values() {
		if (isLiteralStream()) {
			List<JsonValue> stack = new ArrayList<>(1);
			stack.add(getJsonLiteral());
			return stack.iterator();
		}
		LinkedList<JsonValue> stack = new LinkedList<JsonValue>();
		for (Iterator<Map.Entry<String, JsonValue>> i = getQueue().iterator(); i.hasNext();) {
			final Map.Entry<String, JsonValue> next = i.next();
			stack.add(next.getValue());
		}
		return stack.iterator();
	}

	/**
	 * Empty for literal and array streams; for an object, lists the keys of the entries still
	 * remaining.
	 */
	public Iterator<String> keys() {
		if (isLiteralStream()) {
			return Collections.emptyIterator();
		} else if (isArrayStream()) {
			return Collections.emptyIterator();
		}
		LinkedList<String> stack = new LinkedList<String>();
		for (Iterator<Map.Entry<String, JsonValue>> i = getQueue().iterator(); i.hasNext();) {
			final Map.Entry<String, JsonValue> next = i.next();
			stack.add(next.getKey());
		}
		return stack.iterator();
	}

	/**
	 * Counts the remaining entries, so the count falls as next consumes them. Array and collection
	 * reads call it before iterating, for example to size the new array.
	 */
	public int size() {
		return getQueue().size();
	}

	/**
	 * Each non-null entry moves the status to the kind of its value, while a null entry leaves the
	 * status unchanged.
	 */
	private void setEntry(Map.Entry<String, JsonValue> entry) {
		this.entry = entry;
		if (this.entry != null) {
			resetStatus(getEntry().getValue());
		}
	}

	private Map.Entry<String, JsonValue> getEntry() {
		return entry;
	}

	private void setQueue(Queue<Map.Entry<String, JsonValue>> queue) {
		this.queue = queue;
	}

	private void setStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public JsonObject getJsonObject() {
		return jsonObject;
	}

	public JsonArray getJsonArray() {
		return jsonArray;
	}

	public JsonLiteral getJsonLiteral() {
		return jsonLiteral;
	}

	public boolean isObjectStream() {
		return Objects.nonNull(getJsonObject());
	}

	public boolean isArrayStream() {
		return Objects.nonNull(getJsonArray());
	}

	public boolean isLiteralStream() {
		return Objects.nonNull(getJsonLiteral());
	}

}

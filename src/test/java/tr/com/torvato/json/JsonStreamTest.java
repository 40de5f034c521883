/*
 * Tests JsonStream as a cursor over a parsed object, array or single literal, checking its status,
 * key and typed next/peek readers. It also tests JsonBuffer and JSONStringer, which build text
 * call by call. Their text is expected to stay null until the outermost value is closed, and calls
 * out of order are expected to throw JsonException.
 */
package tr.com.torvato.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;

import org.junit.Test;

import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.stream.JsonStream;
import tr.com.torvato.json.stream.JsonString;

public class JsonStreamTest {

	@Test
	public void streamWalksAnObject() {
		// "z" parses as a Character, which nextChar reads later.
		JsonStream stream = new JsonStream(new JsonObject("{\"a\":1,\"b\":\"xy\",\"c\":[2,3],\"d\":\"z\",\"e\":true}"));
		assertEquals(JsonStream.Status.Object, stream.getStatus());
		assertEquals(5, stream.size());
		Iterator<String> keys = stream.keys();
		assertEquals("a", keys.next());
		// next moves to the first member, "a", whose value is a number.
		assertTrue(stream.next());
		assertEquals(JsonStream.Status.Number, stream.getStatus());
		assertEquals("a", stream.key());
		// peekString reads "xy" without consuming it, so nextString returns it again.
		assertEquals("xy", stream.peekString());
		assertEquals(JsonStream.Status.String, stream.getStatus());
		assertEquals("xy", stream.nextString());
		stream.peek();
		assertEquals(JsonStream.Status.Array, stream.getStatus());
		assertEquals("[2,3]", stream.nextArray().toString());
		assertEquals('z', stream.nextChar());
		assertTrue(stream.nextBool());
		// After the fifth member, next reports that no members remain.
		assertFalse(stream.next());
		stream.end();
		assertEquals(JsonStream.Status.End, stream.getStatus());
		// Walking the stream leaves size unchanged.
		assertEquals(5, stream.size());
	}

	@Test
	public void streamOverArraysAndLiterals() {
		JsonStream array = new JsonStream(new JsonArray("[7,8]"));
		Iterator<JsonValue> values = array.values();
		assertEquals("7", values.next().toString());
		// Reading through the values iterator did not move the stream, so nextInt still gets 7.
		assertEquals(7, array.nextInt());
		assertEquals(8L, array.nextLong());
		// Array elements have no key.
		assertNull(array.key());
		JsonStream literal = new JsonStream((JsonValue) new JsonNull());
		assertEquals(JsonStream.Status.JsonNull, literal.getStatus());
		assertEquals(2.5, new JsonStream(new JsonLiteral(new java.math.BigDecimal("2.5"))).nextDouble(), 0);
		try {
			// A two-character string cannot be read as a char; error code 118 is expected.
			new JsonStream(new JsonLiteral("ab")).nextChar();
			fail();
		} catch (JsonException ex) {
			assertTrue(ex.getMessage().contains("118"));
		}
	}

	@Test
	public void bufferWritesStepByStep() {
		JsonBuffer buffer = new JsonBuffer();
		assertEquals(JsonBuffer.Status.INITIAL, buffer.getStatus());
		buffer.beginObject();
		assertEquals(JsonBuffer.Status.KEY, buffer.getStatus());
		buffer.key("a\"");
		assertEquals(JsonBuffer.Status.OBJECT, buffer.getStatus());
		buffer.value(1.5);
		// The string "null" is written bare, and the JsonString's own text is inserted unquoted.
		buffer.key("list").beginArray().value("x").value(new JsonNull().toString()).value(true).value(new JsonString() {
			public String toJsonString() {
				return "{\"raw\":1}";
			}
		});
		assertEquals(JsonBuffer.Status.ARRAY, buffer.getStatus());
		// Text stays null while the object and array are still open.
		assertNull(buffer.toString());
		// The empty object is the last array element; closing the array lets the outer object take
		// key c.
		buffer.beginObject().endObject().endArray().key("c").value('c').endObject();
		assertEquals(JsonBuffer.Status.DONE, buffer.getStatus());
		assertEquals("{\"a\\\"\":1.5,\"list\":[\"x\",null,true,{\"raw\":1},{}],\"c\":\"c\"}", buffer.toString());
	}

	@Test
	public void bufferFromATreeIsComplete() {
		JsonBuffer buffer = new JsonObject("{\"a\":[1,\"two\"]}").toBuffer();
		assertEquals(JsonBuffer.Status.DONE, buffer.getStatus());
		assertFalse(buffer.isEmpty());
		assertEquals("{\"a\":[1,\"two\"]}", buffer.toString());
	}

	@Test
	public void writerRefusesCallsOutOfSequence() {
		JsonBuffer buffer = new JsonBuffer();
		// In the initial state, a value, a key or an end must all be refused.
		for (Runnable call : new Runnable[] { () -> buffer.value(1), () -> buffer.key("a"), () -> buffer.endObject() }) {
			try {
				call.run();
				fail();
			} catch (JsonException ex) {
			}
		}
		buffer.beginObject();
		// Where a key is due, a value, an endArray and a beginArray are all refused.
		for (Runnable call : new Runnable[] { () -> buffer.value(1), () -> buffer.endArray(), () -> buffer.beginArray() }) {
			try {
				call.run();
				fail();
			} catch (JsonException ex) {
			}
		}
		buffer.endObject();
		try {
			// Once the outermost object is closed, nothing more can begin.
			buffer.beginObject();
			fail();
		} catch (JsonException ex) {
		}
	}

	@Test
	public void stringerBuildsText() {
		JSONStringer stringer = new JSONStringer();
		stringer.beginArray().value("a").beginObject().key("k").value(2).endObject();
		// The array is still open, so no text exists yet.
		assertNull(stringer.toString());
		stringer.endArray();
		assertEquals("[\"a\",{\"k\":2}]", stringer.toString());
	}
}

package tr.com.torvato.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Iterator;

import org.junit.Test;

public class JsonTreeTest {

	@Test
	public void parsesAndPrintsTheTree() {
		JsonObject object = new JsonObject(" {\"b\": [1, {\"c\": null}], \"a\": \"x\\ty\", \"e\": {}} ");
		assertEquals("[b, a, e]", object.keySet().toString());
		Iterator<String> keys = object.keys();
		assertEquals("b", keys.next());
		assertEquals("x\ty", object.get("a"));
		Iterator<Object> items = ((JsonArray) object.get("b")).iterator();
		assertEquals(1, items.next());
		assertNull(((JsonObject) items.next()).get("c"));
		assertEquals("{\"b\":[1,{\"c\":null}],\"a\":\"x\\ty\",\"e\":{}}", object.toString());
		assertEquals("{\n  \"b\": [\n    1,\n    {\n      \"c\": null\n    }\n  ],\n  \"a\": \"x\\ty\",\n  \"e\": {}\n}",
				object.toString(2));
		assertEquals("[true,false,[]]", new JsonArray("[true, false, []]").toString());
	}

	@Test
	public void holdsEachKindOfValue() {
		JsonObject object = new JsonObject("{\"i\":-5,\"l\":3000000000,\"h\":123456789012345678901,\"d\":0.10,"
				+ "\"e\":1e2,\"c\":\"q\",\"s\":\"\\u0041\\\"\\\\/\",\"t\":true}");
		assertEquals(-5, object.get("i"));
		assertEquals(3000000000L, object.get("l"));
		assertEquals(new BigDecimal("123456789012345678901"), object.get("h"));
		assertEquals(new BigDecimal("0.10"), object.get("d"));
		assertEquals(new BigDecimal("1e2"), object.get("e"));
		assertEquals('q', object.get("c"));
		assertEquals("A\"\\/", object.get("s"));
		assertEquals(Boolean.TRUE, object.get("t"));
		assertEquals("{\"s\":\"\\\"\\n\\u0001\"}", new JsonObject("{\"s\":\"\\\"\\n\\u0001\"}").toString());
	}

	@Test
	public void rejectsWhatIsNotItsKind() {
		for (String text : new String[] { "[1]", "", "{", "{\"a\" 1}", "{\"a\":1,}", "{a:1}", "{\"a\":01}",
				"{\"a\":tru}", "{\"a\":\"x}", "{} {}", null }) {
			try {
				new JsonObject(text);
				fail(text);
			} catch (JsonException ex) {
			}
		}
		assertFalse(Json.isJsonArray("[1 2]"));
	}

	@Test
	public void literalsAndNull() {
		JsonLiteral number = new JsonLiteral(new BigDecimal("2.5"));
		assertTrue(number.isNumber());
		assertFalse(number.isString());
		assertTrue(new JsonLiteral("s").isString());
		assertTrue(JsonLiteral.isLiteral(3L));
		assertTrue(JsonLiteral.isLiteral('c'));
		assertFalse(JsonLiteral.isLiteral(new JsonObject()));
		assertEquals("null", new JsonLiteral((Object) null).toString());
		assertFalse(new JsonLiteral((Object) null).isNumber());
		assertEquals("null", new JsonNull().toString());
		assertEquals(JsonType.JsonNull, new JsonNull().getType());
		try {
			new JsonLiteral(new Object() {});
			fail();
		} catch (JsonException ex) {
			assertTrue(ex.getMessage().contains("111"));
		}
	}
}

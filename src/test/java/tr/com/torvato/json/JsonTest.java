/*
 * Checks the Json facade from end to end. Each test builds a sample object, writes it with toJson
 * and reads it back with fromJson through an anonymous Token subclass that carries the full
 * generic type. The nested classes are fixtures: Order holds a field of most supported kinds, Box
 * and Any test type resolution, and NoDefault tests a failed construction. JUnit 4 makes a new
 * test object, and so a new shared Json, for each test, so the policy change in looksUpAdapters
 * does not reach the other tests.
 */
package tr.com.torvato.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Test;

import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.type.Token;

public class JsonTest {

	enum Size { SMALL, LARGE }

	static class Base {
		/**
		 * Inherited field: the tests expect it written under the key inherited and read back into
		 * the subclass instance.
		 */
		private String inherited = "base";
	}

	static class Item {
		private String name = "pen";
		private int count = 2;
	}

	static class Order extends Base {
		private String text = "say \"hi\"";
		private int number = 42;
		private long big = 1234567890123L;
		private double ratio = 2.5;
		private boolean paid = true;
		private char letter = 'z';
		private Character boxed = 'y';
		private BigDecimal price = new BigDecimal("0.10");
		/**
		 * Declared as Number but holding a Long. After reading, the test expects a value equal to
		 * Integer 7, so the field takes the kind the parser produces, not the original Long.
		 */
		private Number amount = 7L;
		private CharSequence chars = "cs";
		private StringBuilder builder = new StringBuilder("sb");
		private StringBuffer buffer = new StringBuffer("sf");
		private float ratio2 = 1.5f;
		private short small = 3;
		private byte tiny = 4;
		private Date date = new Date(31536000000L);
		/**
		 * The constructor fixes its time, because getInstance gives the current time; this lets
		 * the read-back millis be compared exactly.
		 */
		private Calendar calendar = Calendar.getInstance();
		private UUID id = UUID.randomUUID();
		private Size size = Size.LARGE;
		private ArrayList<String> tags = new ArrayList<>(Arrays.asList("a", "bc"));
		private List<String> list = new ArrayList<>(Arrays.asList("x", "yz"));
		private Set<Integer> set = new LinkedHashSet<>(Arrays.asList(3, 1));
		private SortedSet<String> sorted = new TreeSet<>(Arrays.asList("b", "a"));
		/**
		 * Maps are written as an array of [key, value] pairs rather than as a JSON object, as
		 * writesEveryKindOfField expects.
		 */
		private HashMap<String, Integer> stock = new HashMap<>();
		private int[] codes = { 1, 2, 3 };
		private Item item = new Item();
		/**
		 * Tree-valued fields are written as their own JSON, with the nested array and nulls, and
		 * are read back into the same types.
		 */
		private JsonObject tree = new JsonObject("{\"k\":[1,\"ab\",true,null],\"n\":null}");
		private JsonArray array = new JsonArray("[1,2.5]");
		private JsonLiteral literal = new JsonLiteral("lit");

		Order() {
			stock.put("pens", 7);
			calendar.setTimeInMillis(63072000000L);
		}
	}

	static class Box<T> {
		private T value;
		private List<T> values;
		private T[] array;
	}

	static class Any {
		private Object any;
		private int n;
	}

	/**
	 * Has only a constructor that takes an argument, so reading into it must fail.
	 */
	static class NoDefault {
		NoDefault(int value) {
		}
	}

	private final Json json = new Json();

	@Test
	public void writesEveryKindOfField() {
		Order order = new Order();
		// The second argument indents by two spaces. The startsWith check also shows that the
		// subclass field text comes first, ahead of the inherited field.
		String text = json.toJson(order, 2);
		JsonObject object = new JsonObject(text);
		assertEquals("say \"hi\"", object.get("text"));
		assertEquals(1234567890123L, object.get("big"));
		assertEquals('z', object.get("letter"));
		assertEquals(new BigDecimal("0.10"), object.get("price"));
		assertEquals("LARGE", object.get("size"));
		assertEquals("[[\"pens\",7]]", object.get("stock").toString());
		assertEquals("[1,2,3]", object.get("codes").toString());
		assertEquals("{\"name\":\"pen\",\"count\":2}", object.get("item").toString());
		assertEquals("{\"k\":[1,\"ab\",true,null],\"n\":null}", object.get("tree").toString());
		assertEquals("base", object.get("inherited"));
		assertTrue(text.startsWith("{\n  \"text\": "));
		// With a Token, the result is compact text equal to the parsed tree printed again. A null
		// value gives an empty string, not "null".
		assertEquals(object.toString(), json.toJson(order, new Token<Order>() {}));
		assertEquals("", json.toJson(null, new Token<Order>() {}));
	}

	@Test
	public void readsBackWhatItWrote() {
		Order order = new Order();
		Order read = json.fromJson(json.toJson(order), new Token<Order>() {});
		assertEquals(order.text, read.text);
		assertEquals(42, read.number);
		assertEquals(order.big, read.big);
		assertEquals(2.5, read.ratio, 0);
		assertTrue(read.paid);
		assertEquals('z', read.letter);
		assertEquals(Character.valueOf('y'), read.boxed);
		// A scale of 2 shows that the trailing zero of 0.10 is kept.
		assertEquals(2, read.price.scale());
		assertEquals(7, read.amount);
		assertEquals("cs", read.chars);
		assertEquals("sbsf", read.builder.toString() + read.buffer);
		assertEquals(1.5f, read.ratio2, 0);
		assertEquals(7, read.small + read.tiny);
		assertEquals(order.date, read.date);
		assertEquals(63072000000L, read.calendar.getTimeInMillis());
		assertEquals(order.id, read.id);
		assertEquals(order.tags, read.tags);
		assertEquals(order.stock, read.stock);
		assertArrayEquals(order.codes, read.codes);
		assertEquals("pen", read.item.name);
		assertEquals("base", ((Base) read).inherited);
	}

	@Test
	public void readsInterfaceCollectionsIntoDefaults() {
		Order read = json.fromJson(json.toJson(new Order()), new Token<Order>() {});
		// Fields typed as interfaces get default implementations: a List becomes an ArrayList, a
		// Set a LinkedHashSet and a SortedSet a TreeSet.
		assertEquals(ArrayList.class, read.list.getClass());
		assertEquals(Arrays.asList("x", "yz"), read.list);
		assertEquals(LinkedHashSet.class, read.set.getClass());
		assertEquals(new LinkedHashSet<>(Arrays.asList(3, 1)), read.set);
		assertEquals(TreeSet.class, read.sorted.getClass());
	}

	@Test
	public void readsTreeFieldsBack() {
		Order read = json.fromJson(json.toJson(new Order()), new Token<Order>() {});
		assertEquals("{\"k\":[1,\"ab\",true,null],\"n\":null}", read.tree.toString());
		assertEquals("[1,2.5]", read.array.toString());
		assertEquals("lit", read.literal.getValue());
	}

	@Test
	public void readsGenericClassesThroughToken() {
		Box<String> box = new Box<>();
		box.value = "v";
		// The null elements check that nulls survive inside containers whose element type comes
		// from the Token.
		box.values = Arrays.asList("p", null);
		box.array = new String[] { "st", null };
		Token<Box<String>> token = new Token<Box<String>>() {};
		Box<String> read = json.fromJson(json.toJson(box, token), token);
		assertEquals("v", read.value);
		assertEquals(box.values, read.values);
		assertArrayEquals(box.array, read.array);
	}

	@Test
	public void objectFieldTakesTheKindOfItsOwnValue() {
		// A field typed Object takes the kind of its JSON value: a string gives a String, a number
		// an Integer and a one-character string a Character, whatever the key order.
		Any first = json.fromJson("{\"any\": \"xy\", \"n\": 5}", new Token<Any>() {});
		assertEquals("xy", first.any);
		assertEquals(5, first.n);
		Any last = json.fromJson("{\"n\": 5, \"any\": 7}", new Token<Any>() {});
		assertEquals(7, last.any);
		assertEquals('x', json.fromJson("{\"any\": \"x\"}", new Token<Any>() {}).any);
	}

	@Test
	public void readErrorsCarryTheirCodes() {
		try {
			// A JSON array read into an object type, and a class with no no-argument constructor,
			// each fail with a JsonException whose message carries a code.
			json.fromJson("[1]", new Token<Any>() {});
			fail();
		} catch (JsonException ex) {
			assertTrue(ex.getMessage().contains("105"));
		}
		try {
			json.fromJson("{}", new Token<NoDefault>() {});
			fail();
		} catch (JsonException ex) {
			assertTrue(ex.getMessage().contains("107"));
		}
	}

	@Test
	public void tellsJsonTextApart() {
		assertTrue(Json.isJson("{\"a\":1}"));
		assertTrue(Json.isJson("[1]"));
		assertFalse(Json.isJson("{\"a\":}"));
		assertTrue(Json.isJsonObject(" {} "));
		assertFalse(Json.isJsonObject("[]"));
		assertTrue(Json.isJsonArray("[]"));
		assertFalse(Json.isJsonArray("{}"));
	}

	@Test
	public void looksUpAdapters() {
		JsonBuffer buffer = new JsonBuffer();
		buffer.beginArray();
		// All three adapters write into the one buffer inside the open array: the enum list as
		// names, the Item as an object, and the adapter for a null token writes null whatever
		// value it gets.
		json.getAdapter(new Token<List<Size>>() {}).write(buffer, Arrays.asList(Size.SMALL));
		json.getAdapter(new Token<Item>() {}).write(buffer, new Item());
		json.getAdapter(null).write(buffer, "ignored");
		assertEquals("[[\"SMALL\"],{\"name\":\"pen\",\"count\":2},null]", buffer.endArray().toString());
		assertNull(json.getSerializer("none"));
		assertNull(json.getDeserializer("none"));
		// Even with the uppercase naming policy set, the key written for the field name stays
		// lowercase.
		json.getPolicy().setNamingPolicy(JsonPolicy.KeyNamingPolicy.UPPERCASE);
		assertTrue(json.toJson(new Item()).keySet().contains("name"));
	}
}

/*
 * Tests how JsonBuilder options shape the fields, key names and values that Json writes and reads:
 * null handling, date format, ignored names and types, superclass fields, allowed modifiers,
 * enums, key naming, and custom conversion chosen by type, by field name or by field annotation.
 * The nested classes are fixtures. Each test builds a Json, writes a fixture, checks the keys or
 * text, and reads text back into a new instance.
 */
package tr.com.torvato.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import tr.com.torvato.json.annotation.Adapter;
import tr.com.torvato.json.annotation.Deserializer;
import tr.com.torvato.json.annotation.Ignored;
import tr.com.torvato.json.annotation.Serializer;
import tr.com.torvato.json.codec.JsonDeserializerContext;
import tr.com.torvato.json.codec.JsonSerializerContext;
import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.stream.JsonStream;
import tr.com.torvato.json.type.Token;

public class JsonBuilderTest {

	enum Color {
		RED, GREEN;

		/**
		 * toString gives lower-case text that differs from name().
		 */
		public String toString() {
			return name().toLowerCase();
		}
	}

	static class Base {
		protected String base = "bb";
	}

	static class User extends Base {
		private String userName = "bob";
		private Integer age = 30;
		private Color color = Color.GREEN;
		/**
		 * 129600000 ms is 36 hours after the epoch, which formats as 1970-01-02 with yyyy-MM-dd.
		 */
		private Date born = new Date(129600000L);
		/**
		 * Left null, so it shows whether null fields are written.
		 */
		private String note;
		/**
		 * A public final and a private final field let the modifier filters be told apart.
		 */
		public final String kind = "k";
		private final String fixed = "f";
	}

	static class Point {
		private int x;

		Point() {
		}

		Point(int x) {
			this.x = x;
		}
	}

	static class Holder {
		private Point point = new Point(1);
	}

	static class Upper extends JsonAdapter<String> {
		/**
		 * Writing upper-cases and reading lower-cases, so "hey" goes out as "HEY" and comes back
		 * as "hey".
		 */
		public void write(JsonBuffer buffer, String value) {
			buffer.value(value.toUpperCase());
		}

		public String read(JsonStream stream) {
			return stream.nextString().toLowerCase();
		}
	}

	static class Stars extends JsonSerializer<Object> {
		public void write(JsonBuffer buffer, JsonSerializerContext<Object> context) {
			// Wraps the value in stars; Unstar below removes every star, so "st" becomes "*st*"
			// and reads back as "st".
			buffer.value("*" + context.getTarget() + "*");
		}
	}

	static class Unstar extends JsonDeserializer<String> {
		public String read(JsonStream stream, JsonDeserializerContext<String> context) {
			return stream.nextString().replace("*", "");
		}
	}

	static class Annotated {
		@Adapter(type = Upper.class)
		private String shout = "hey";
		@Serializer(type = Stars.class)
		@Deserializer(type = Unstar.class)
		private String star = "st";
		@Ignored
		private String gone = "g";
		@Ignored(serialize = true)
		private String writeOnly = "w";
	}

	static class PointSerializer extends JsonSerializer<Point> {
		public void write(JsonBuffer buffer, JsonSerializerContext<Point> context) {
			// Writes ten times x and PointDeserializer adds 100, so each result shows which side
			// ran: x 1 is written as 10, and 10 read back becomes 110.
			buffer.beginObject().key("x").value(context.getTarget().x * 10).endObject();
		}
	}

	static class PointDeserializer extends JsonDeserializer<Point> {
		public Point read(JsonStream stream, JsonDeserializerContext<Point> context) {
			return new Point(((Number) stream.getJsonObject().get("x")).intValue() + 100);
		}
	}

	@Test
	public void tunesWhatIsWrittenAndRead() {
		// Expected keys: age is dropped by name, base by the superclass switch, and note stays as
		// null.
		Json json = new JsonBuilder().enableNullSerialization().setDateFormat("yyyy-MM-dd").ignore("age")
				.disableSuperClassSerialization().registerAllowedFieldModifier(Modifier.PRIVATE | Modifier.FINAL)
				.enableEnumDeserialization().toJson();
		JsonObject object = json.toJson(new User());
		assertEquals("[userName, color, born, note, kind, fixed]", object.keySet().toString());
		assertEquals("1970-01-02", object.get("born"));
		assertEquals(Color.GREEN, json.fromJson(object, new Token<User>() {}).color);
		// Reading still sets the superclass field base, and the JSON null replaces the initial
		// "bob".
		User read = json.fromJson("{\"color\":\"RED\",\"born\":\"1970-01-03\",\"base\":\"x\",\"userName\":null}", new Token<User>() {});
		assertEquals(Color.RED, read.color);
		assertEquals("1970-01-03", new SimpleDateFormat("yyyy-MM-dd").format(read.born));
		assertEquals("x", read.base);
		assertNull(read.userName);
	}

	@Test
	public void disabledNullDeserializationKeepsInitialValues() {
		// With null deserialization off, JSON nulls leave the initial values "bob" and 30 in
		// place.
		Json json = new JsonBuilder().disableNullDeserialization().toJson();
		User read = json.fromJson("{\"userName\":null,\"age\":null}", new Token<User>() {});
		assertEquals("bob", read.userName);
		assertEquals(Integer.valueOf(30), read.age);
	}

	@Test
	public void defaultsSkipNullsEnumReadingAndPackageFields() {
		// Defaults drop the null note and the private final fixed but keep the superclass field
		// base.
		Json json = new Json();
		JsonObject object = json.toJson(new User());
		assertFalse(object.keySet().contains("note"));
		assertFalse(object.keySet().contains("fixed"));
		assertEquals("bb", object.get("base"));
		assertEquals(Color.GREEN, json.fromJson("{\"color\":\"RED\"}", new Token<User>() {}).color);
	}

	@Test
	public void modifierSetsAndIgnoredTypes() {
		// Only public final fields are allowed and the subclass set is empty, so only kind
		// remains.
		JsonObject publicOnly = new JsonBuilder().registerAllowedFieldModifiers(Collections.singleton(Modifier.PUBLIC | Modifier.FINAL))
				.registerAllowedSubClassFieldModifiers(Collections.<Integer>emptySet()).toJson().toJson(new User());
		assertEquals("[kind]", publicOnly.keySet().toString());
		// Modifier checking off admits fixed; the Integer type removes age and the name removes
		// color; base, from the superclass, comes last.
		JsonObject unchecked = new JsonBuilder().disableFieldModifierChecking().ignore(Integer.class)
				.registerIgnoredFields(Collections.singleton("color")).disableEnumSerialization().toJson().toJson(new User());
		assertEquals("[userName, born, kind, fixed, base]", unchecked.keySet().toString());
	}

	@Test
	public void namingPolicyReadsBackWhatItWrote() {
		// Replacing bob with al in the written text shows that reading maps each policy's renamed
		// keys back to the fields.
		for (JsonPolicy.KeyNamingPolicy policy : JsonPolicy.KeyNamingPolicy.values()) {
			Json json = new JsonBuilder().setKeyNamingPolicy(policy).toJson();
			String text = json.toJson(new User(), new Token<User>() {}).replace("bob", "al");
			assertEquals("al", json.fromJson(text, new Token<User>() {}).userName);
		}
		assertTrue(new JsonBuilder().setKeyNamingPolicy(JsonPolicy.KeyNamingPolicy.UPPERCASE).toJson()
				.toJson(new User()).keySet().contains("USERNAME"));
	}

	@Test
	public void customConversionByTypeAndName() {
		Map<java.lang.reflect.Type, JsonAdapter<?>> adapters = new HashMap<>();
		// Writes 30 as the string "#30" and reads it back by dropping the first character.
		adapters.put(Integer.class, new JsonAdapter<Integer>() {
			public void write(JsonBuffer buffer, Integer value) {
				buffer.value("#" + value);
			}

			public Integer read(JsonStream stream) {
				return Integer.valueOf(stream.nextString().substring(1));
			}
		});
		// By-name conversion applies only to userName; the type-keyed map applies to every Integer
		// field.
		Json json = new JsonBuilder().setAdapters(adapters).registerSerializer("userName", new Stars())
				.registerDeserializer("userName", new Unstar()).toJson();
		String text = json.toJson(new User(), new Token<User>() {});
		assertTrue(text.contains("\"age\":\"#30\",") && text.contains("\"userName\":\"*bob*\""));
		User read = json.fromJson(text, new Token<User>() {});
		assertEquals(Integer.valueOf(30), read.age);
		assertEquals("bob", read.userName);
		// A String adapter turns userName "bob" into "BOB".
		Json typed = new JsonBuilder().registerAdapter(String.class, new Upper()).toJson();
		assertEquals("BOB", typed.toJson(new User()).get("userName"));
	}

	@Test
	public void fieldAnnotations() {
		Json json = new Json();
		String text = json.toJson(new Annotated(), new Token<Annotated>() {});
		// gone is missing because of @Ignored, and writeOnly is written because of serialize =
		// true.
		assertEquals("{\"shout\":\"HEY\",\"star\":\"*st*\",\"writeOnly\":\"w\"}", text);
		Annotated read = json.fromJson(text.replace("\"w\"", "\"changed\""), new Token<Annotated>() {});
		assertEquals("hey", read.shout);
		assertEquals("st", read.star);
		// The "changed" value in the text is not read, so writeOnly keeps "w".
		assertEquals("w", read.writeOnly);
	}

	@Test
	public void serializerOrDeserializerAloneBorrowsTheBuiltAdapter() {
		Json written = new JsonBuilder().registerSerializer(Point.class, new PointSerializer()).toJson();
		String text = written.toJson(new Holder(), new Token<Holder>() {});
		// Serializer only: x 1 is written as 10 and read back unchanged as 10.
		assertEquals("{\"point\":{\"x\":10}}", text);
		assertEquals(10, written.fromJson(text, new Token<Holder>() {}).point.x);

		Json read = new JsonBuilder().setDeserializers(Collections.<Object, JsonDeserializer<?>>singletonMap(Point.class, new PointDeserializer())).toJson();
		text = read.toJson(new Holder(), new Token<Holder>() {});
		assertEquals("{\"point\":{\"x\":1}}", text);
		// Deserializer only: x is written as 1 and read back as 1 + 100 = 101.
		assertEquals(101, read.fromJson(text, new Token<Holder>() {}).point.x);

		Json both = new JsonBuilder().registerSerializer(Point.class, new PointSerializer())
				.registerDeserializer(Point.class, new PointDeserializer()).toJson();
		// Both registered: 1 is written as 10, which reads back as 110.
		assertEquals(110, both.fromJson(both.toJson(new Holder()), new Token<Holder>() {}).point.x);
	}
}

/*
 * Tests the reflection helpers: reading a field through a getter or directly under an
 * EncapsulationPolicy, writing with primitive conversion, listing fields, building objects, and
 * the option builders. Bean's getter returns a different text from its field, so each read shows
 * which path was taken.
 */
package tr.com.torvato.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ReflectTest {

	public static class Parent {
		private int inherited;
	}

	public static class Bean extends Parent {
		private boolean active = true;
		private String name = "n";
		private int count;
		/**
		 * Public static constant: getFieldNames lists it but drops it when only private fields are
		 * requested.
		 */
		public static final int LIMIT = 1;

		public Bean(String name) {
			this.name = name;
		}

		public boolean isActive() {
			return active;
		}

		/**
		 * Returns more than the field holds, so a result of "got n" proves the getter was used.
		 */
		public String getName() {
			return "got " + name;
		}
	}

	@Test
	public void readsThroughGettersOrFields() throws Exception {
		Bean bean = new Bean("n");
		Field active = Bean.class.getDeclaredField("active");
		Field name = Bean.class.getDeclaredField("name");
		// DEFAULT accepts the is-prefixed getter but GET_SET finds none for the boolean. With no
		// policy the field is read directly, and DEFAULT throws for count, which has no getter.
		assertEquals("isActive", Reflect.getGetter(bean, active, EncapsulationPolicy.DEFAULT).getName());
		assertNull(Reflect.getGetter(bean, active, EncapsulationPolicy.GET_SET));
		assertEquals("got n", Reflect.getValue(bean, name, EncapsulationPolicy.GET_SET));
		assertEquals("n", Reflect.getValue(bean, name));
		assertEquals("n", Reflect.getValue(bean, name, null));
		try {
			Reflect.getValue(bean, Bean.class.getDeclaredField("count"), EncapsulationPolicy.DEFAULT);
			fail();
		} catch (JsonException ex) {
		}
	}

	@Test
	public void setsWithPrimitiveConversion() throws Exception {
		Bean bean = new Bean("n");
		Field count = Bean.class.getDeclaredField("count");
		// The int field gets 3.7 truncated to 3. A String source cannot be converted, so assign
		// returns false and set returns null.
		assertNotNull(Reflect.set(count, bean, 3.7));
		assertEquals(3, bean.count);
		assertTrue(Reflect.assign(count, bean, 9L));
		assertEquals(9, bean.count);
		assertFalse(Reflect.assign(count, bean, "x"));
		assertNull(Reflect.set(Bean.class.getDeclaredField("name"), bean, 5));
		assertTrue(Primitive.isAssignable(char.class, Integer.class));
		assertFalse(Primitive.isAssignable(int.class, Byte.class));
		assertEquals(3.0, Primitive.assignableForm(double.class, (short) 3));
		assertEquals(9f, Primitive.assignableForm(float.class, 9L));
		// Narrowing wraps: 300 minus 256 leaves 44. The number 65 becomes the char A, and boolean
		// accepts no number.
		assertEquals((byte) 44, Primitive.assignableForm(byte.class, 300L));
		assertEquals('A', Primitive.assignableForm(char.class, 65));
		assertNull(Primitive.assignableForm(boolean.class, 1));
		// Only a one-dimensional primitive array counts as primitive, and isNumber is true for
		// Byte but false for byte.
		assertTrue(Primitive.isPrimitive(int[].class));
		assertFalse(Primitive.isPrimitive(int[][].class));
		assertFalse(Primitive.isNumber(byte.class));
		assertTrue(Primitive.isNumber(Byte.class));
	}

	static class Cat {
		private int[] scores;
		private String[] names;
	}

	@Test
	public void setsArrayFieldsAsTheyAre() throws Exception {
		Cat cat = new Cat();
		int[] scores = { 7, 8, 9 };
		// assertSame shows that the given array instance itself is stored, not a copy.
		assertNotNull(Reflect.set(Cat.class.getDeclaredField("scores"), cat, scores));
		assertSame(scores, cat.scores);
		String[] names = { "tom" };
		assertTrue(Reflect.assign(Cat.class.getDeclaredField("names"), cat, names));
		assertSame(names, cat.names);
	}

	@Test
	public void findsFieldsAndConstructors() {
		assertEquals("inherited", Reflect.getField(Parent.class, "inherited").getName());
		// A lookup from an instance sees only Bean's own declared fields, while the class lookup
		// on Parent finds its field. getAllFieldNames appends superclass fields after the class's
		// own.
		assertNull(Reflect.getField(new Bean("n"), "inherited"));
		assertEquals(Arrays.asList("active", "name", "count", "LIMIT"), Reflect.getFieldNames(Bean.class));
		assertEquals(Arrays.asList("active", "name", "count"), Reflect.getFieldNames(Bean.class, new int[] { Modifier.PRIVATE }));
		assertEquals(Arrays.asList("active", "name", "count", "LIMIT", "inherited"), Reflect.getAllFieldNames(Bean.class));
		assertEquals(Collections.emptySet(), Reflect.getFieldNames((Object) null));
		// name is null even though both its initializer and the constructor set it, so getInstance
		// builds the object without running either.
		Bean bean = (Bean) Reflect.getInstance(Bean.class);
		assertNull(bean.name);
	}

	@Test
	public void optionBuildersFallBackToDefaults() {
		SerializeOptions serialize = new SerializeOptions.Builder().setEncapsulationFlag(EncapsulationPolicy.GET_SET)
				.putModifierPermission(Modifier.PUBLIC).setSerializeEnum(null).build();
		assertEquals(EncapsulationPolicy.GET_SET, serialize.getEncapsulationFlag());
		assertEquals(Collections.singleton(Modifier.PUBLIC), serialize.getModifierPermissions());
		assertEquals(3, serialize.getSuperClassModifierPermissions().size());
		assertTrue(serialize.getSerializeEnum());
		assertEquals(EncapsulationPolicy.NONE, new SerializeOptions().getEncapsulationFlag());
		DeserializeOptions deserialize = new DeserializeOptions.Builder().setModifierPermissions(Collections.<Integer>emptySet())
				.setDeserializeSuperClasses(false).build();
		assertEquals(3, deserialize.getModifierPermissions().size());
		assertFalse(deserialize.getDeserializeSuperClasses());
	}
}

/*
 * Tests Token's generic type resolution. Field types of the generic Base are resolved against a
 * concrete parameterization, either through a subclass that binds the parameter or one that passes
 * its own parameter on. Supertypes, generic arrays and wildcards are also unwrapped.
 */
package tr.com.torvato.json.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TokenTest {

	static class Base<T> {
		T value;
		List<T> list;
		T[] array;
		Map<String, ? extends T> map;
	}

	static class Sub extends Base<String> {
	}

	/**
	 * Passes its second parameter to Base, so Base's T resolves to B, not A.
	 */
	static class Pair<A, B> extends Base<B> {
	}

	@Test
	public void resolvesTypeVariablesAgainstTheContext() throws Exception {
		Type box = new Token<Base<String>>() {}.getType();
		assertEquals(String.class, Token.resolve(box, Base.class, Base.class.getDeclaredField("value").getGenericType()));
		assertEquals(new Token<List<String>>() {}.getType(), Token.resolve(box, Base.class, Base.class.getDeclaredField("list").getGenericType()));
		assertEquals(String[].class, Token.resolve(box, Base.class, Base.class.getDeclaredField("array").getGenericType()));
		Type map = Token.resolve(box, Base.class, Base.class.getDeclaredField("map").getGenericType());
		// The bounded wildcard is resolved inside the map type, and the result must also hash like
		// the type a Token builds.
		assertEquals(new Token<Map<String, ? extends String>>() {}.getType(), map);
		assertEquals(new Token<Map<String, ? extends String>>() {}.getType().hashCode(), map.hashCode());
		// Sub's generic superclass resolves to the same type as Token<Base<String>>.
		assertEquals(box, Token.resolve(Sub.class, Sub.class, Sub.class.getGenericSuperclass()));
		Type pair = new Token<Pair<Integer, List<Long>>>() {}.getType();
		assertEquals(new Token<List<List<Long>>>() {}, new Token<>(Token.resolve(pair, Pair.class, Base.class.getDeclaredField("list").getGenericType())));
	}

	@Test
	public void findsGenericSupertypes() {
		Type list = new Token<ArrayList<String>>() {}.getType();
		assertEquals(new Token<Collection<String>>() {}.getType(), Token.getSupertype(list, ArrayList.class, Collection.class));
		assertEquals(Base.class, Token.rawTypeOf(new Token<Base<String>[]>() {}.getType()).getComponentType());
		Type wildcard = ((ParameterizedType) new Token<List<? super Integer>>() {}.getType()).getActualTypeArguments()[0];
		// A lower-bounded wildcard resolves to its bound, Integer.
		assertEquals(Integer.class, Token.resolveWildCardType(wildcard));
		// An anonymous Token equals one built from the same Class.
		assertTrue(new Token<Object>() {}.equals(new Token<Object>(Object.class)));
	}
}

// Stand-in for the maker's core library (tr.com.torvato.core), which can't be had: only the
// members this library calls.
package tr.com.torvato.core.reflect;

import java.lang.reflect.Field;

public final class Fields {

	private Fields() {
	}

	/**
	 * Reads the field of the instance, a private one too.
	 */
	public static Object get(Object instance, Field field) {
		try {
			field.setAccessible(true);
			return field.get(instance);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}
}

// Stand-in for the maker's core library (tr.com.torvato.core), which can't be had: only the
// members this library calls.
package tr.com.torvato.core.reflect;

import java.util.HashMap;
import java.util.Map;

public final class Primitives {

	private static final Map<Class<?>, Class<?>> PRIMITIVES = new HashMap<>();

	static {
		PRIMITIVES.put(Boolean.class, boolean.class);
		PRIMITIVES.put(Character.class, char.class);
		PRIMITIVES.put(Byte.class, byte.class);
		PRIMITIVES.put(Short.class, short.class);
		PRIMITIVES.put(Integer.class, int.class);
		PRIMITIVES.put(Long.class, long.class);
		PRIMITIVES.put(Float.class, float.class);
		PRIMITIVES.put(Double.class, double.class);
		PRIMITIVES.put(Void.class, void.class);
	}

	private Primitives() {
	}

	/**
	 * A wrapper class gives its primitive; any other class is returned as it is.
	 */
	public static Class<?> toPrimitive(Class<?> type) {
		Class<?> primitive = PRIMITIVES.get(type);
		return primitive == null ? type : primitive;
	}

	public static boolean isPrimitive(Class<?> type) {
		return type != null && type.isPrimitive();
	}

	public static boolean isNumber(Class<?> type) {
		return Number.class.isAssignableFrom(type)
				|| (type.isPrimitive() && type != boolean.class && type != char.class && type != void.class);
	}
}

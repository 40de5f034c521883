/*
 * Produces empty containers and default instances for a Token's type. getCollection and getMap
 * test the raw type against JDK types in a fixed order and return a new implementation for the
 * first match, so that order decides which class a type gets. getDefaultConstructor finds the
 * first declared no-argument constructor, makes it accessible and calls it, turning each failure
 * it catches into null.
 */
package tr.com.torvato.json.type;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConstructorToken<T> {

	private final Token<T> token;

	public ConstructorToken(Type type) {
		super();
		// A null type fails here with NullPointerException before any Token is built.
		Objects.requireNonNull(type);
		this.token = new Token<>(type);
	}

	/**
	 * Returns a new empty JDK collection chosen from the raw type, or null when the raw type is
	 * not a Collection. The checks accept subtypes, so a subclass of ArrayList gets a plain
	 * ArrayList. Any other List gets an ArrayList, a SortedSet a TreeSet and any other Set a
	 * LinkedHashSet.
	 */
	public static <T> T getCollection(Token<?> token) {

		if (Collection.class.isAssignableFrom(token.getRawType())) {

			if (List.class.isAssignableFrom(token.getRawType())) {

				if (ArrayList.class.isAssignableFrom(token.getRawType())) {
					return (T) new ArrayList<>();
				} else if (LinkedList.class.isAssignableFrom(token.getRawType())) {
					return (T) new LinkedList<>();
				}
				return (T) new ArrayList<>();
			} else if (Set.class.isAssignableFrom(token.getRawType())) {

				if (HashSet.class.isAssignableFrom(token.getRawType())) {
					return (T) new HashSet<>();
				} else if (TreeSet.class.isAssignableFrom(token.getRawType())) {
					return (T) new TreeSet<>();
				} else if (LinkedHashSet.class.isAssignableFrom(token.getRawType())) {
					return (T) new LinkedHashSet<>();
				} else if (SortedSet.class.isAssignableFrom(token.getRawType())) {
					return (T) new TreeSet<>();
				}
				return (T) new LinkedHashSet<>();
			} else {

				// Neither List nor Set: ArrayDeque subtypes get an ArrayDeque, other Queues a
				// LinkedList, and Collection itself an ArrayList.
				if (ArrayDeque.class.isAssignableFrom(token.getRawType())) {
					return (T) new ArrayDeque<>();
				} else if (Queue.class.isAssignableFrom(token.getRawType())) {
					return (T) new LinkedList<>();
				} else if (Deque.class.isAssignableFrom(token.getRawType())) {
					return (T) new LinkedList<>();
				}

				return (T) new ArrayList<>();
			}
		}

		return null;
	}

	public static <T> T getMap(Token<?> token) {

		if (Map.class.isAssignableFrom(token.getRawType())) {

			// ConcurrentMap is tested first, so ConcurrentSkipListMap, which is also sorted, gets
			// a ConcurrentHashMap; LinkedHashMap is tested before HashMap, its superclass, so
			// insertion order is kept.
			if (ConcurrentMap.class.isAssignableFrom(token.getRawType())) {
				return (T) new ConcurrentHashMap<>();
			} else if (SortedMap.class.isAssignableFrom(token.getRawType())) {
				return (T) new TreeMap<>();
			} else if (LinkedHashMap.class.isAssignableFrom(token.getRawType())) {
				return (T) new LinkedHashMap<>();
			} else if (HashMap.class.isAssignableFrom(token.getRawType())) {
				return (T) new HashMap<>();
			}

			// Reached for Map itself and for maps not matched above, such as WeakHashMap; the
			// result keeps insertion order.
			return (T) new LinkedHashMap<>();
		} else if (Map.class.equals(token.getRawType())) {
			return (T) new LinkedHashMap<>();
		}

		return null;
	}

	/**
	 * Creates an instance of the raw type through its no-argument constructor,
	 * or returns null if there is none or it fails.
	 */
	public T getDefaultConstructor() {
		return (T) invoke(getToken().getRawType());
	}

	private Object invoke(Class<?> klass) {

		if (klass == null) {
			return null;
		}

		Object instance = null;

		Constructor constructor = getDefaultConstructor(klass);

		if (constructor != null) {
			// Interfaces declare no constructors and a non-static inner class takes its outer
			// instance as a parameter, so both reach here with no constructor and produce null.
			instance = invoke(constructor);
		}

		return instance;
	}

	private Object invoke(Constructor constructor) {

		if (constructor == null) {
			return null;
		}

		try {
			// Called with no arguments; an abstract class throws InstantiationException and a
			// throwing constructor is wrapped in InvocationTargetException, both caught below and
			// turned into null.
			return constructor.newInstance();
		} catch (InstantiationException
				| IllegalAccessException
				| IllegalArgumentException
				| InvocationTargetException ex) {
			return null;
		}
	}

	private Constructor getDefaultConstructor(Class<?> klass) {

		if (klass == null) {
			return null;
		}

		Constructor found = null;

		Constructor[] constructors = klass.getDeclaredConstructors();

		for (Constructor constructor : constructors) {

			// Made accessible before the parameter check so a private no-argument constructor can
			// still be invoked later.
			constructor.setAccessible(true);

			Class[] params = constructor.getParameterTypes();

			int paramsLen = params.length;

			if (paramsLen == 0) {
				found = constructor;
				break;
			}
		}

		return found;
	}

	/**
	 * For a member class, wants one parameter equal to getOuterEnclosingClass's result; otherwise
	 * takes the first zero-parameter constructor, like getDefaultConstructor.
	 */
	private Constructor getMemberDefaultConstructor(Class<?> klass) {

		if (klass == null) {
			return null;
		}

		Constructor found = null;

		Constructor[] constructors = klass.getDeclaredConstructors();

		for (Constructor constructor : constructors) {

			constructor.setAccessible(true);

			Class[] params = constructor.getParameterTypes();

			int paramsLen = params.length;

			if (klass.isMemberClass() && paramsLen == 1) {

				if (params[0] == getOuterEnclosingClass(klass)) {
					found = constructor;
					break;
				}

			} else if (!klass.isMemberClass() && paramsLen == 0) {
				found = constructor;
				break;
			}
		}

		return found;
	}

	/**
	 * Follows getEnclosingClass upward until the chain reaches null or Object and returns the
	 * value it stopped on.
	 */
	private Class<?> getOuterEnclosingClass(Class<?> type) {

		Class<?> ref = type;

		while (true) {

			if (ref == null || ref == Object.class) {
				break;
			}

			ref = ref.getEnclosingClass();
		}

		return ref;
	}

	public Token<T> getToken() {
		return token;
	}

}

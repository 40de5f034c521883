package tr.com.torvato.json.type;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The type every adapter is keyed by. Two tokens are equal when their types are, whatever their
 * classes; {@code new Token<List<String>>() {}} takes the type argument of its generic superclass.
 */
public class Token<T> implements JavaToken<T> {

	private final Type type;

	public Token(Type type) {
		this.type = type;
	}

	protected Token() {
		this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<? super T> getRawType() {
		return (Class<? super T>) rawTypeOf(type);
	}

	@Override
	public boolean isInterface() {
		return getRawType().isInterface();
	}

	@Override
	public boolean isAbstract() {
		return Modifier.isAbstract(getRawType().getModifiers());
	}

	@Override
	public boolean isEnum() {
		return getRawType().isEnum();
	}

	@Override
	public boolean isArray() {
		return getRawType().isArray();
	}

	public boolean isCollection() {
		return Collection.class.isAssignableFrom(getRawType());
	}

	public boolean isMap() {
		return Map.class.isAssignableFrom(getRawType());
	}

	public Collection<FieldToken> getDeclaredFields() {
		return getDeclaredFields(getRawType());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Token && type.equals(((Token<?>) other).type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	/**
	 * A FieldToken for each field the class declares; synthetic ones, such as this$0, are left out.
	 */
	public static Collection<FieldToken> getDeclaredFields(Class<?> type) {
		Collection<FieldToken> tokens = new ArrayList<>();
		for (Field field : type.getDeclaredFields()) {
			if (!field.isSynthetic()) {
				tokens.add(new FieldToken(field));
			}
		}
		return tokens;
	}

	/**
	 * The class a type erases to: a type variable or wildcard to its first upper bound.
	 */
	public static Class<?> rawTypeOf(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		} else if (type instanceof GenericArrayType) {
			Type component = ((GenericArrayType) type).getGenericComponentType();
			return Array.newInstance(rawTypeOf(component), 0).getClass();
		} else if (type instanceof WildcardType) {
			return rawTypeOf(((WildcardType) type).getUpperBounds()[0]);
		}
		return rawTypeOf(((TypeVariable<?>) type).getBounds()[0]);
	}

	/**
	 * Binds the type variables in toResolve to the arguments that context, whose class is
	 * contextRawType, gives them: field {@code T value} of Box<String> gives String. A variable
	 * that context leaves open stays as it is. What is built equals the JDK's own type.
	 */
	public static Type resolve(Type context, Class<?> contextRawType, Type toResolve) {
		if (toResolve instanceof TypeVariable) {
			TypeVariable<?> variable = (TypeVariable<?>) toResolve;
			GenericDeclaration declaration = variable.getGenericDeclaration();
			if (declaration instanceof Class && ((Class<?>) declaration).isAssignableFrom(contextRawType)) {
				Type declaring = getSupertype(context, contextRawType, (Class<?>) declaration);
				if (declaring instanceof ParameterizedType) {
					int index = Arrays.asList(declaration.getTypeParameters()).indexOf(variable);
					return ((ParameterizedType) declaring).getActualTypeArguments()[index];
				}
			}
			return variable;
		} else if (toResolve instanceof GenericArrayType) {
			Type component = ((GenericArrayType) toResolve).getGenericComponentType();
			Type resolved = resolve(context, contextRawType, component);
			if (resolved instanceof Class) {
				return Array.newInstance((Class<?>) resolved, 0).getClass();
			}
			return resolved.equals(component) ? toResolve : new GenericArray(resolved);
		} else if (toResolve instanceof ParameterizedType) {
			ParameterizedType parameterized = (ParameterizedType) toResolve;
			Type owner = parameterized.getOwnerType();
			Type resolvedOwner = owner == null ? null : resolve(context, contextRawType, owner);
			Type[] arguments = resolve(context, contextRawType, parameterized.getActualTypeArguments());
			if (Objects.equals(owner, resolvedOwner) && Arrays.equals(arguments, parameterized.getActualTypeArguments())) {
				return toResolve;
			}
			return new Parameterized(resolvedOwner, parameterized.getRawType(), arguments);
		} else if (toResolve instanceof WildcardType) {
			WildcardType wildcard = (WildcardType) toResolve;
			Type[] upper = resolve(context, contextRawType, wildcard.getUpperBounds());
			Type[] lower = resolve(context, contextRawType, wildcard.getLowerBounds());
			if (Arrays.equals(upper, wildcard.getUpperBounds()) && Arrays.equals(lower, wildcard.getLowerBounds())) {
				return toResolve;
			}
			return new Wildcard(upper, lower);
		}
		return toResolve;
	}

	private static Type[] resolve(Type context, Class<?> contextRawType, Type[] types) {
		Type[] resolved = new Type[types.length];
		for (int i = 0; i < types.length; i++) {
			resolved[i] = resolve(context, contextRawType, types[i]);
		}
		return resolved;
	}

	/**
	 * The generic form of supertype as context sees it: ArrayList<String> seen as Collection gives
	 * Collection<String>. A supertype that context doesn't have is returned as it is.
	 */
	public static Type getSupertype(Type context, Class<?> contextRawType, Class<?> supertype) {
		if (supertype.equals(contextRawType)) {
			return context;
		}
		List<Type> direct = new ArrayList<>(Arrays.asList(contextRawType.getGenericInterfaces()));
		direct.add(contextRawType.getGenericSuperclass());
		for (Type next : direct) {
			if (next != null && supertype.isAssignableFrom(rawTypeOf(next))) {
				return getSupertype(resolve(context, contextRawType, next), rawTypeOf(next), supertype);
			}
		}
		return supertype;
	}

	/**
	 * The bound a wildcard stands for: its lower bound if it has one, else its upper bound.
	 */
	public static Type resolveBounds(WildcardType type) {
		Type[] lower = type.getLowerBounds();
		return lower.length > 0 ? lower[0] : type.getUpperBounds()[0];
	}

	public static Type resolveWildCardType(Type type) {
		return type instanceof WildcardType ? resolveBounds((WildcardType) type) : type;
	}

	/**
	 * Equal to, and hashed like, the JDK's ParameterizedType.
	 */
	private static final class Parameterized implements ParameterizedType {

		private final Type owner;
		private final Type raw;
		private final Type[] arguments;

		Parameterized(Type owner, Type raw, Type[] arguments) {
			this.owner = owner;
			this.raw = raw;
			this.arguments = arguments;
		}

		@Override
		public Type[] getActualTypeArguments() {
			return arguments.clone();
		}

		@Override
		public Type getRawType() {
			return raw;
		}

		@Override
		public Type getOwnerType() {
			return owner;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof ParameterizedType)) {
				return false;
			}
			ParameterizedType that = (ParameterizedType) other;
			return Objects.equals(owner, that.getOwnerType()) && raw.equals(that.getRawType())
					&& Arrays.equals(arguments, that.getActualTypeArguments());
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(arguments) ^ Objects.hashCode(owner) ^ raw.hashCode();
		}
	}

	/**
	 * Equal to, and hashed like, the JDK's GenericArrayType.
	 */
	private static final class GenericArray implements GenericArrayType {

		private final Type component;

		GenericArray(Type component) {
			this.component = component;
		}

		@Override
		public Type getGenericComponentType() {
			return component;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof GenericArrayType && component.equals(((GenericArrayType) other).getGenericComponentType());
		}

		@Override
		public int hashCode() {
			return component.hashCode();
		}
	}

	/**
	 * Equal to, and hashed like, the JDK's WildcardType.
	 */
	private static final class Wildcard implements WildcardType {

		private final Type[] upper;
		private final Type[] lower;

		Wildcard(Type[] upper, Type[] lower) {
			this.upper = upper;
			this.lower = lower;
		}

		@Override
		public Type[] getUpperBounds() {
			return upper.clone();
		}

		@Override
		public Type[] getLowerBounds() {
			return lower.clone();
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof WildcardType && Arrays.equals(upper, ((WildcardType) other).getUpperBounds())
					&& Arrays.equals(lower, ((WildcardType) other).getLowerBounds());
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(lower) ^ Arrays.hashCode(upper);
		}
	}
}

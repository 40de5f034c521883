/*
 * Builds one Element per field, pairing the field with the adapter, serializer or deserializer
 * that will handle it, and stores each Element both in a name-keyed vault and in an
 * insertion-ordered queue. buildWriterGraph reads field values from an instance, starting at the
 * given type and climbing the superclasses while the policy allows it. buildReaderGraph consumes
 * key/value pairs from a JsonStream, matches each key to a field under the naming policy, and
 * wraps the value in a new JsonStream. TokenFactory decides which declared fields take part, using
 * registered codecs, @Ignored, ignored names and types, enum flags and allowed modifier sets.
 */
package tr.com.torvato.json;

import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import tr.com.torvato.core.Ints;
import tr.com.torvato.core.Objects;
import tr.com.torvato.core.collection.Sets;
import tr.com.torvato.json.annotation.Adapter;
import tr.com.torvato.json.annotation.Deserializer;
import tr.com.torvato.json.annotation.Ignored;
import tr.com.torvato.json.annotation.Serializer;
import tr.com.torvato.json.stream.JsonStream;
import tr.com.torvato.json.type.ConstructorToken;
import tr.com.torvato.json.type.FieldToken;
import tr.com.torvato.json.type.Token;

public class JsonGraph<T> {

	/**
	 * Maps a field name to its Element. When a name repeats, the later put replaces the earlier
	 * entry.
	 */
	private final Map<Object, Element<?>> vault;
	/**
	 * Holds Elements in the order they were built. Unlike the vault, it keeps duplicates for a
	 * repeated name.
	 */
	private final Queue<Element<?>> queue;

	/**
	 * Carries the field's token plus the handlers for one direction. Reader elements carry a
	 * stream; writer elements carry none, and each constructor sets its unused members to null.
	 */
	static class Element<T> {
		private final JsonDeserializer<T> deserializer;
		private final JsonStream stream;
		private final JsonAdapter<T> adapter;
		private final JsonSerializer<T> serializer;
		private final FieldToken keyToken;

		/**
		 * Reader element that decodes through an adapter.
		 */
		public Element(final FieldToken token, final JsonStream stream , final JsonAdapter<T> adapter) 
		{
			this.deserializer = null;
			this.stream = stream;
			this.adapter = adapter;
			this.serializer = null;
			this.keyToken = token;
		}

		/**
		 * Reader element that decodes through a custom deserializer.
		 */
		public Element(final FieldToken token ,final JsonStream stream , final JsonDeserializer<T> deserializer) 
		{
			this.deserializer = deserializer;
			this.stream = stream;
			this.adapter = null;
			this.serializer = null;
			this.keyToken = token;
		}

		/**
		 * Writer element with a serializer; getWriterElement passes null for the adapter.
		 */
		public Element(final FieldToken keyToken ,final JsonAdapter<T> adapter ,final JsonSerializer<T> serializer) 
		{
			this.serializer = serializer;
			this.adapter = adapter;
			this.keyToken = keyToken;

			this.deserializer = null;
			this.stream = null;
		}

		/**
		 * Writer element that encodes through an adapter only.
		 */
		public Element(final FieldToken keyToken ,final JsonAdapter<T> adapter) 
		{
			this.keyToken = keyToken;
			this.adapter = adapter;

			this.serializer = null;
			this.deserializer = null;
			this.stream = null;
		}

		public JsonAdapter<T> getAdapter() {
			return adapter;
		}

		public FieldToken getKeyToken() {
			return keyToken;
		}

		public JsonSerializer<T> getSerializer() {
			return serializer;
		}

		public JsonDeserializer<T> getDeserializer() {
			return deserializer;
		}

		public JsonStream getStream() {
			return stream;
		}
	}

	public JsonGraph() {
		this.vault = new HashMap<>();
		this.queue = new LinkedList<>();
	}

	/**
	 * Uses the given map as is, so entries land in the caller's map; the queue always starts
	 * empty.
	 */
	public JsonGraph(Map<Object, Element<?>> vault) {
		this.vault = vault;
		this.queue = new LinkedList<>();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void buildWriterGraph(final Json json, final T instance, final Token<T> type) {
		Token<?> token = type;
		Class<?> reference = token.getRawType();

		JsonPolicy policy = json.getPolicy();

		boolean superClass = false;
		// Stops at Object or when no raw class is left, so Object's own fields are never visited.
		while (reference != null && !reference.equals(Object.class)) {

			Collection<FieldToken> tokens = TokenFactory.stateSerializationFields(policy, token , superClass);
			for (FieldToken each : tokens) {
				Object value = each.getValue(instance);
				Token<?> valueToken = null;

				// A null value is skipped unless null serialization is on. In that case it is
				// routed through the adapter that json gives for an Object token.
				if (Objects.isNull(value)) {
					if (policy.getNullSerialization()) 
					{
						valueToken = new Token<Object>() {};
					} else {
						continue;
					}
				}

				Token<?> genericSafeToken;
				if (valueToken != null) 
				{
					genericSafeToken = valueToken;
				} else {
					// Resolves the field's generic type against the current level's token, so type
					// arguments of the instance's type reach inherited fields.
					Type sign = Token.resolve(token.getType(), reference ,each.getField().getGenericType());
					sign = resolveWildCardType(sign);
					genericSafeToken = new Token(sign);
				}

				Element<?> element = getWriterElement(json, genericSafeToken, each);
				// Subclass fields are stored first. An ancestor field with the same name therefore
				// replaces the subclass entry in the vault, while the queue holds both.
				getVault().put(each.getName(), element);
				getQueue().add(element);
			}

			// With superclass serialization off, only the starting type's fields are written.
			if (!policy.getSuperClassSerialization()) 
			{
				break;
			}

			// Builds the next level from the generic superclass, resolved against the current
			// token, so parameters keep flowing upward.
			Type resolvedType = Token.resolve(token.getType() ,reference, reference.getGenericSuperclass());
			token = new Token<>(resolvedType);

			reference = token.getRawType();
			superClass = true;
		}
	}

	private Element<?> getWriterElement(final Json json, final Token<?> sign, final FieldToken fieldType) {
		Element<?> element;
		Serializer annotatedSerializer = fieldType.getSignedSerializer();
		JsonSerializer<?> serializer;

		if (annotatedSerializer != null) 
		{
			serializer = getSignedSerializer(annotatedSerializer);
		} else {
			serializer = json.getSerializer(fieldType.getName());
		}

		if (serializer != null) 
		{
			element = new Element<>(fieldType, null, serializer);
		} 
		else 
		{
			JsonAdapter<?> adapter;
			Adapter signedAdapter = fieldType.getSignedAdapter();
			if (signedAdapter != null) 
			{
				adapter = getSignedAdapter(signedAdapter);
			} 
			else
			{
				adapter =  json.getAdapter(sign);
			}
			element = new Element<>(fieldType, adapter);
		}
		return element;
	}

	/**
	 * Instantiates the annotation's serializer class through ConstructorToken's default
	 * constructor. A null result raises JsonException with code 109.
	 */
	private JsonSerializer<?> getSignedSerializer(final Serializer serializer)
	{
		final Class<?> serializerType = serializer.type();
		final ConstructorToken constructorToken = new ConstructorToken<>(serializerType);

		JsonSerializer<?> instance = (JsonSerializer<?>) constructorToken.getDefaultConstructor();
		if (instance != null)
		{
			return instance;
		}

		throw new JsonException("Annotated Serializer doesn't have default constructor.{Hint: ErrorCode: 109}");
	}

	private JsonAdapter<?> getSignedAdapter(final Adapter adapter)
	{
		final Class<?> adapterType = adapter.type();
		final ConstructorToken token = new ConstructorToken<>(adapterType);

		JsonAdapter<?> adapterInstance = (JsonAdapter<?>) token.getDefaultConstructor();
		if (adapterInstance != null)
		{
			return adapterInstance;
		}

		throw new JsonException("Annotated Adapter doesn't have default constructor.{Hint: ErrorCode: 108}");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void buildReaderGraph(final Json json, final JsonStream stream, final Token<T> type) 
	{

		JsonPolicy policy = json.getPolicy();
		while (stream.next()) {
			String key = stream.key();
			JsonValue value = stream.value();

			// token and reference are reset for each key, and are later used to resolve the
			// matched field's generic type at the level where it was found.
			Token<?> token      = type;
			Class<?> reference  = token.getRawType();

			FieldToken  field = null;
			boolean superClass = false;
			while (reference != null && !reference.equals(Object.class)) 
			{
				// Passes the raw class rather than the token, so reader field selection works on
				// declared fields without type arguments.
				Collection<FieldToken> tokens = TokenFactory.stateDeserializationFields(policy, reference , superClass );
				boolean found = false;
				for (FieldToken next : tokens) 
				{
					// The naming policy is applied to the field name and to the incoming key before
					// comparison, so with LOWERCASE the key "username" matches field userName.
					final String fieldName =  getKey(next.getName(), policy.getNamingPolicy());
					final String incomingKey = getKey(key, policy.getNamingPolicy());
					
					if (fieldName.equals(incomingKey)) 
					{
						field = next;
						found = true;
						break;
					}
				}

				// field is only assigned together with found, so either one alone would end the
				// search the same way.
				if ((found && field != null) || !policy.getSuperClassDeserialization()) {
					break;
				}

				Type resolvedType   = Token.resolve(token.getType() , reference ,reference.getGenericSuperclass());
				token               = new Token<>(resolvedType);
				reference = token.getRawType();
				superClass = true;
			}

			if (field != null) 
			{
				Element<?> element;

				// Null is detected by comparing the value's text with the text of a new JsonNull.
				if (policy.getNullDeserialization()) {
					if (value.toString().equals(new JsonNull().toString()))
					{
						Token<?> nullToken = new Token<Object>() {};

						// A null value gets the adapter json returns for an Object token, over a
						// stream holding the null. The continue then skips the deserializer and
						// type lookup.
						JsonAdapter<?> nullAdapter =  json.getAdapter(nullToken);
						element = new Element<>(field, new JsonStream(value), nullAdapter);

						getVault().put(field.getName(),element);
						getQueue().add(element);

						continue;
					}
				} else if (value.toString().equals(new JsonNull().toString())) {
					// As on the writer side, a null is skipped and the field keeps its initial value.
					continue;
				}

				// A custom deserializer wins; a null return means neither an annotation nor a name
				// registration exists.
				element = getReaderDeserializerElement(json, field, value);
				if(element == null)
				{
					Type sign = Token.resolve(token.getType() , reference ,field.getField().getGenericType());
					sign = resolveWildCardType(sign);
					// When the field resolves to plain Object, the kind of the current JSON value
					// picks the type. For example, a Bool status gives Boolean.class.
					if(sign == Object.class)
					{
						sign = getRuntimeAdapterSign(stream);
					}

					element = getReaderAdapterElement(json,  new Token(sign), field , value);
				}

				getVault().put(field.getName(), element);
				getQueue().add(element);
			}
		}
	}

	private Element<?> getReaderDeserializerElement(final Json  json, final FieldToken fieldType,final JsonValue value)
	{
		Element<?> element = null;

		Deserializer annotatedDeserializer = fieldType.getSignedDeserializer();
		JsonDeserializer<?> deserializer;

		if (annotatedDeserializer != null) {
			deserializer = getSignedDeserializer(annotatedDeserializer);
		} else {
			deserializer = json.getDeserializer(fieldType.getName());
		}

		if (deserializer != null) 
		{
			element = new Element<>(fieldType, new JsonStream(value), deserializer);
		}
		
		return element;
	}

	private Element<?> getReaderAdapterElement(final Json json,final Token<?> sign ,final FieldToken fieldType ,final JsonValue value)
	{
		JsonAdapter<?> adapter;
		
		final Adapter annotatedAdapter  = fieldType.getSignedAdapter();
		if(annotatedAdapter != null)
		{
			adapter = getSignedAdapter(annotatedAdapter);
		}else
		{
			adapter = json.getAdapter(sign);
		}
		return new Element<>(fieldType,new JsonStream(value), adapter);
	}

	private JsonDeserializer<?> getSignedDeserializer(final Deserializer deserializer)
	{
		Class<?> deserializerType = deserializer.type();
		ConstructorToken constructorToken = new ConstructorToken<>(deserializerType);

		JsonDeserializer<?> instance = (JsonDeserializer<?>) constructorToken.getDefaultConstructor();
		if (instance != null)
		{
			return instance;
		}
		throw new JsonException("Annotated Deserializer doesn't have default constructor.{Hint: ErrorCode:110}");
	}

	/**
	 * Maps the four scalar statuses to boxed or String classes. Any other status leaves
	 * Object.class, so the adapter lookup still happens for Object.
	 */
	private Type getRuntimeAdapterSign(final JsonStream stream)
	{
		// The stream stands at the field's own entry, so getStatus tells the kind of its value.
		switch (stream.getStatus()) {

		case Char:
			return Character.class;
		case Number:
			return Number.class;
		case Bool:
			return Boolean.class;
		case String:
			return String.class;

		default:
			break;
		}

		return Object.class;
	}

	/**
	 * Replaces a wildcard only when resolveBounds gives a Class. A bound such as List<String> is
	 * not a Class, so that wildcard is returned unchanged.
	 */
	private Type resolveWildCardType(final Type sign) 
	{
		if (sign instanceof WildcardType) 
		{
			WildcardType wt = (WildcardType) sign;
			Type resolvedType = Token.resolveBounds(wt);
			if (resolvedType != null && resolvedType instanceof Class) {
				return resolvedType;
			}
		}
		return sign;
	}

	/**
	 * A null policy, DEFAULT or any other constant leaves the key as is. Case conversion uses
	 * Locale.ENGLISH, so the result does not depend on the default locale. For example, UPPERCASE
	 * turns "userName" into "USERNAME".
	 */
	private String getKey(final String key, final JsonPolicy.KeyNamingPolicy conventionPolicy) 
	{
		if (conventionPolicy == null) {
			return key;
		}
		switch (conventionPolicy) {

		case LOWERCASE:
			return key.toLowerCase(Locale.ENGLISH);
		case UPPERCASE:
			return key.toUpperCase(Locale.ENGLISH);
		case DEFAULT:
			return key;
			
		default:
			return key;
		}
	}

	static class TokenFactory {

		/**
		 * When ignoreFieldModifiers is set, the variant without the modifier test is used.
		 */
		public static Collection<FieldToken> stateDeserializationFields(final JsonPolicy policy, final Class<?> type, boolean superClass) {

			if (policy.getIgnoreFieldModifiers()) {
				return getDeserializationFields(policy, type);
			}
			return getDeserializationFields(policy, type, superClass);
		}

		private static Collection<FieldToken> getDeserializationFields(final JsonPolicy policy,final Class<?> type, boolean superClass) {
			// An empty or null allowed set becomes an empty array, so no unannotated, codec-free
			// field passes the contains test.
			Set<Integer> modSet = getModifiers(policy, superClass);
			int[] modArray = getModifiers(modSet);

			// Only the class's own declared fields are listed; the caller climbs the hierarchy.
			Collection<FieldToken> allFields = Token.getDeclaredFields(type);
			Collection<FieldToken> tokens = new ArrayList<>();

			for (FieldToken token : allFields) {
				// A registered deserializer bypasses the annotation, ignore, enum and modifier
				// checks.
				if (hasDeserializer(policy.getDeserializers(), token)) {
					tokens.add(token);
					continue;
				}

				// Annotated fields skip the ignore lists, the enum flag and the modifier check;
				// only @Ignored.deserialize can exclude them.
				if (token.isSignedWithAnnotation()) {
					Ignored ignoredAnnotation = token.getSignedIgnored();
					if (ignoredAnnotation == null) {
						tokens.add(token);
					} else {
						if (ignoredAnnotation.deserialize()) {
							tokens.add(token);
						}
					}
				} else {
					if (isIgnored(policy, token)) {
						continue;
					}

					if ((token.isEnum()) && !policy.getEnumDeserialization()) {
						continue;
					}

					if (!Ints.contains(modArray, token.getModifiers())) {
						continue;
					}

					tokens.add(token);
				}
			}
			return tokens;
		}

		
		/**
		 * Same filtering as the modifier variant minus the modifier test.
		 */
		private static Collection<FieldToken> getDeserializationFields(final JsonPolicy policy, final Class<?> type) {

			Collection<FieldToken> declaredFields = Token.getDeclaredFields(type);
			Collection<FieldToken> tokens = new LinkedList<>();
			
			for (FieldToken declaredField : declaredFields) {
				if (hasDeserializer(policy.getDeserializers(), declaredField)) {
					tokens.add(declaredField);
					continue;
				}
				if (declaredField.isSignedWithAnnotation()) {
					Ignored ignoredAnnotation = declaredField.getSignedIgnored();
					if (ignoredAnnotation == null) {
						tokens.add(declaredField);
					} else {
						if (ignoredAnnotation.deserialize()) {
							tokens.add(declaredField);
						} 
					}
				} else {
					if (isIgnored(policy, declaredField)) {
						continue;
					}

					if ((declaredField.isEnum()) && !policy.getEnumDeserialization()) {
						continue;
					}
					tokens.add(declaredField);
				}

			}
			return tokens;
		}

		/**
		 * Serialization reads fields from the token itself rather than a raw class.
		 */
		public static Collection<FieldToken> stateSerializationFields(final JsonPolicy policy, final Token<?> type, boolean superClass) {
			if (policy.getIgnoreFieldModifiers()) {
				return getSerializationFields(policy, type);
			} else {
				return getSerializationFields(policy, type , superClass);
			}
		}

		private static Collection<FieldToken> getSerializationFields(final JsonPolicy policy, final Token<?> type,
				boolean superClass) {
			// For ancestor levels, superClass selects the subclass modifier set instead of the
			// base one.
			Set<Integer> modSet = getModifiers(policy ,superClass);
			int[] modArray = getModifiers(modSet);

			Collection<FieldToken> allFields = type.getDeclaredFields();
			Collection<FieldToken> tokens = new ArrayList<>();

			for (FieldToken token : allFields) {
				if (hasSerializer(policy.getSerializers(), token)) {
					tokens.add(token);
					continue;
				}

				if (token.isSignedWithAnnotation()) {
					Ignored ignoredAnnotation = token.getSignedIgnored();
					if (ignoredAnnotation == null) {
						tokens.add(token);
					} else {
						if (ignoredAnnotation.serialize()) {
							tokens.add(token);
						}
					}
				} else {
					if (isIgnored(policy, token)) {
						continue;
					}

					if ((token.isEnum()) && !policy.getEnumSerialization()) {
						continue;
					}

					if (!Ints.contains(modArray, token.getModifiers())) {
						continue;
					}

					tokens.add(token);
				}

			}

			return tokens;
		}

		/**
		 * Serialization filtering without the modifier test.
		 */
		private static <T> Collection<FieldToken> getSerializationFields(JsonPolicy policy, Token<?> type) {
			Collection<FieldToken> declaredFields = type.getDeclaredFields();
			Collection<FieldToken> tokens = new LinkedList<>();
			for (FieldToken declaredField : declaredFields) {
				if (hasSerializer(policy.getSerializers(), declaredField)) {
					tokens.add(declaredField);
					continue;
				}
				if (declaredField.isSignedWithAnnotation()) {
					Ignored ignoredAnnotation = declaredField.getSignedIgnored();
					if (ignoredAnnotation == null) {
						tokens.add(declaredField);
					} else {
						if (ignoredAnnotation.serialize()) {
							tokens.add(declaredField);
						}
					}
				} else {
					if (isIgnored(policy, declaredField)) {
						continue;
					}

					if ((declaredField.isEnum()) && !policy.getEnumSerialization()) {
						continue;
					}
					tokens.add(declaredField);
				}
			}

			return tokens;
		}

		/**
		 * Looks up the field's name, then its raw declared class, as keys in the serializer map.
		 */
		private static boolean hasSerializer(final Map<Object, JsonSerializer<?>> map, final FieldToken token) {

			return map.get(token.getName()) != null || map.get(token.getField().getType()) != null;
		}

		/**
		 * Looks up the field's name, then token.getType(), as keys in the deserializer map.
		 */
		private static boolean hasDeserializer(final Map<Object, JsonDeserializer<?>> map, final FieldToken token) {

			return map.get(token.getName()) != null || map.get(token.getType()) != null;
		}

		/**
		 * Matches the field's name against ignored names. Then it checks the token type and the
		 * generic field type, rewrapped through Token, against ignored types.
		 */
		private static boolean isIgnored(final JsonPolicy policy, final FieldToken token) {

			if (policy.getIgnoredFields().contains(token.getName())) {
				return true;
			}

			/* Alan türü liste içerisinde tespit edilirse onaylanır*/
			if (policy.getIgnoredTypes().contains(token.getType())) {
				return true;
			}

			final Type genericFieldType = token.getField().getGenericType();
			final Type cleanType = new Token<>(genericFieldType).getType();

			if (policy.getIgnoredTypes().contains(cleanType)) {
				return true;
			}

			for (final Type ignoredType : policy.getIgnoredTypes()) {
				if (ignoredType.equals(cleanType)) return true;
			}

			return false;
		}

		/**
		 * Ancestor levels use the allowed subclass modifier set; the starting type uses the base
		 * set.
		 */
		private static Set<Integer> getModifiers(final JsonPolicy policy, final boolean superClass) {
			Set<Integer> permissions;

			if(superClass)
			{
				permissions = policy.getAllowedSubClassFieldModifiers();
			}else 
			{

				permissions = policy.getAllowedFieldModifiers();
			}

			return permissions;
		}

		/**
		 * Unboxes the set into an int[] sized to it. A null or empty set gives a zero-length
		 * array, and the null guard keeps the loop from running.
		 */
		private static int[] getModifiers(final Set<Integer> modifiers) {
			int[] mods;
			if (Sets.nullOrEmpty(modifiers)) {
				mods = new int[0];
			} else {
				mods = new int[modifiers.size()];
			}

			int index = 0;
			if (modifiers != null) {
				for (Integer perm : modifiers) {
					mods[index++] = perm;
				}
			}
			return mods;
		}

	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Object, Element<?>> getVault() {
		return vault;
	}

	/**
	 * Returns the live queue, not a copy.
	 */
	public Queue<Element<?>> getQueue() {
		return queue;
	}
}

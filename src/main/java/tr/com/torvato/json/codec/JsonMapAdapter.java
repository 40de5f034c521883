/*
 * Adapts maps to a JSON array of two-element [key, value] arrays and reads that form back. Each
 * public write or read runs the factory again. The factory resolves the key and value types from
 * the token, with Properties fixed to String and String. It stores their adapters in the shared
 * fields and returns a fresh adapter that writes or reads the pairs. Reading throws a
 * JsonException unless the stream's status is Array.
 */
package tr.com.torvato.json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Properties;

import tr.com.torvato.json.Json;
import tr.com.torvato.json.JsonAdapter;
import tr.com.torvato.json.JsonAdapterFactory;
import tr.com.torvato.json.JsonException;
import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.stream.JsonStream;
import tr.com.torvato.json.type.ConstructorToken;
import tr.com.torvato.json.type.Token;

public class JsonMapAdapter<K, V> extends JsonAdapter<Map<K, V>> {

	private final JsonAdapterFactory adapterFactory;
	/**
	 * Not final because every factory call reassigns both adapter fields; the returned adapter
	 * reads these fields, so it always uses the adapters from the most recent call.
	 */
	private JsonAdapter<K> keyAdapter;
	private JsonAdapter<V> valueAdapter;
	private final Token<Map<K, V>> token;
	private final Json json;

	public JsonMapAdapter(Json json, Token<Map<K, V>> tokenArgs) {
		this.json = json;
		this.token = tokenArgs;
		this.adapterFactory = new JsonAdapterFactory() {

			@Override
			public <T> JsonAdapter<T> call(Json json, Token<T> token) {
				final Class<?> sourceRaw = Token.rawTypeOf(token.getType());
				final Type[] types = getTypes(token.getType(), sourceRaw);
				// Wildcard arguments are resolved first, so a type such as Map<String, ? extends
				// Number> still gets a concrete value adapter.
				final Type resolvedKeyType = Token.resolveWildCardType(types[0]);
				final Type resolvedValueType = Token.resolveWildCardType(types[1]);
				keyAdapter = json.getAdapter(new Token<K>(resolvedKeyType));
				valueAdapter = json.getAdapter(new Token<V>(resolvedValueType));
				return (JsonAdapter<T>) (new JsonAdapter<Map<K, V>>() {

					@Override
					public void write(JsonBuffer buffer, Map<K, V> object) {
						buffer.beginArray();
						for (Map.Entry<K, V> entry : object.entrySet()) {
							buffer.beginArray();
							keyAdapter.write(buffer, entry.getKey());
							valueAdapter.write(buffer, entry.getValue());
							buffer.endArray();
						}
						buffer.endArray();
					}

					@Override
					public Map<K, V> read(JsonStream stream) {
						Map<K, V> map = ConstructorToken.getMap(token);
						// The map is created before this check, so a non-array input still throws
						// rather than returning an empty map.
						requireArray(stream.getStatus());
						while (stream.next()) {
							JsonStream pair = new JsonStream(stream.value());
							// A pair's first element is the key and its second is the value.
							// nextValue throws if the pair has fewer than two elements, and any
							// extra elements are ignored.
							K key = keyAdapter.read(new JsonStream(pair.nextValue()));
							V value = valueAdapter.read(new JsonStream(pair.nextValue()));
							// With duplicate keys, the later pair replaces the earlier one under
							// standard Map.put.
							map.put(key, value);
						}
						return map;
					}
				});
			}
		};
	}

	@Override
	public void write(JsonBuffer buffer, Map<K, V> object) {
		adapterFactory.call(json, token).write(buffer, object);
	}

	@Override
	public Map<K, V> read(JsonStream stream) {
		return (Map<K, V>) adapterFactory.call(json, token).read(stream);
	}

	static void requireArray(JsonStream.Status status) {
		if (!status.equals(JsonStream.Status.Array)) {
			throw new JsonException("Json Format is not acceptable for java.util.Map.{Hint: ErrorCode:121}");
		}
	}

	/**
	 * Returns the key and value types, for example [String, Integer] for Map<String, Integer> and
	 * [Object, Object] for a raw Map. Properties is matched by identity, because its Hashtable
	 * supertype would otherwise give Object for both; a subclass of Properties takes the supertype
	 * route.
	 */
	static Type[] getTypes(Type context, Class<?> contextRawType) {
		if (context == Properties.class) {
			return new Type[] { String.class, String.class };
		}
		Type mapType = Token.getSupertype(context, contextRawType, Map.class);
		if (mapType instanceof ParameterizedType) {
			ParameterizedType mapParameterizedType = (ParameterizedType) mapType;
			return mapParameterizedType.getActualTypeArguments();
		} else {
			return new Type[] { Object.class, Object.class };
		}
	}
}

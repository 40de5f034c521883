package tr.com.torvato.json.codec;

import java.lang.reflect.Array;

import tr.com.torvato.json.Json;
import tr.com.torvato.json.JsonAdapter;
import tr.com.torvato.json.JsonAdapterFactory;
import tr.com.torvato.json.JsonValue;
import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.stream.JsonStream;
import tr.com.torvato.json.type.Token;

/**
 * Reads and writes Java arrays, primitive arrays included, through java.lang.reflect.Array, with
 * one JSON array element per slot.
 */
public class JsonArrayAdapter<T> extends JsonAdapter<T> {

	private final JsonAdapterFactory factory = new JsonAdapterFactory() {

		@SuppressWarnings("unchecked")
		@Override
		public <T> JsonAdapter<T> call(Json json, Token<T> token) {
			return new JsonAdapter<T>() {
				@Override
				public void write(JsonBuffer buffer, T object) {
					int size = Array.getLength(object);
					if (size == 0) {
						buffer.beginArray().endArray();
					} else {
						buffer.beginArray();
						for (int i = 0; i < size; i++) {
							final Object next = Array.get(object, i);
							// Each element picks its adapter from its runtime class, so subtypes
							// mixed in one array are each written with their own adapter; a null
							// slot is written as null.
							final Token<?> nextToken = next == null ? null : new Token<Object>(next.getClass());
							final JsonAdapter adapter = json.getAdapter(nextToken);
							adapter.write(buffer, next);
						}
						buffer.endArray();
					}
				}

				@Override
				public T read(JsonStream stream) {
					Class<?> componentType = token.getRawType().getComponentType();
					// Size is taken before next() starts consuming the queue, so the array is
					// sized to the full JSON element count.
					int size = stream.size();
					T stack = (T) Array.newInstance(componentType, size);
					if (size == 0) {
						return stack;
					} else {
						int i = 0;
						// On read every element uses the adapter of the declared component type,
						// for example int for an int[] token; a JSON null reads as null.
						final JsonAdapter<?> adapt = json.getAdapter(new Token<>(componentType));
						while (stream.next()) {
							final JsonValue next = stream.value();
							Object value = stream.getStatus() == JsonStream.Status.JsonNull ? null : adapt.read(new JsonStream(next));
							Array.set(stack, i++, value);
						}
					}
					return stack;
				}
			};
		}
	};

	private final JsonAdapter<T> adapter;
	private final Token<T> token;
	private final Json json;

	public JsonArrayAdapter(Json json, Token<T> token) {
		this.json = json;
		this.token = token;
		adapter = factory.call(this.json, this.token);
	}

	@Override
	public void write(JsonBuffer buffer, T object) {
		adapter.write(buffer, object);

	}

	@Override
	public T read(JsonStream stream) {
		return adapter.read(stream);
	}

}

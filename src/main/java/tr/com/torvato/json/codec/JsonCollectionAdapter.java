/*
 * Adapts Java collections to and from JSON arrays. The constructor builds one inner adapter
 * through an anonymous factory, and the public write and read pass every call to it. Writing
 * chooses each element's adapter from that element's runtime class. Reading creates the collection
 * for the token with ConstructorToken.getCollection, resolves the element type with getType, and
 * reads every element with the adapter of that type.
 */
package tr.com.torvato.json.codec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Collection;

import tr.com.torvato.json.Json;
import tr.com.torvato.json.JsonAdapter;
import tr.com.torvato.json.JsonAdapterFactory;
import tr.com.torvato.json.stream.JsonBuffer;
import tr.com.torvato.json.stream.JsonStream;
import tr.com.torvato.json.type.ConstructorToken;
import tr.com.torvato.json.type.Token;

public class JsonCollectionAdapter<T> extends JsonAdapter<Collection<T>> {

	/**
	 * Finds the element type from the Collection supertype that Token.getSupertype resolves, using
	 * the first upper bound of a wildcard. For example, ArrayList<String> gives String, and a raw
	 * List gives Object.class.
	 */
	private static Type getType(Type context, Class<?> contextRawType) {
		Type collectionType = Token.getSupertype(context, contextRawType, Collection.class);
		if (collectionType instanceof WildcardType) {
			collectionType = ((WildcardType) collectionType).getUpperBounds()[0];
		}
		if (collectionType instanceof ParameterizedType) {
			return ((ParameterizedType) collectionType).getActualTypeArguments()[0];
		}
		return Object.class;
	}

	private final JsonAdapter<T> adapter;
	private final Token<T> token;
	private final Json json;

	public JsonCollectionAdapter(Json json, Token<T> token) {
		this.json = json;
		this.token = token;
		this.adapter = new JsonAdapterFactory() {

			@Override
			public <R> JsonAdapter<R> call(Json json, Token<R> token) {
				// The adapter is built for Collection<R> and cast to JsonAdapter<R> so it fits the
				// factory signature; the public write and read cast back.
				return (JsonAdapter<R>) (new JsonAdapter<Collection<R>>() {

					@Override
					public void write(JsonBuffer buffer, Collection<R> object) {
						buffer.beginArray();
						for (R next : object) {
							// As with arrays, elements are written by their runtime class, not by
							// the declared element type, and a null element as null.
							final JsonAdapter adapt = json.getAdapter(next == null ? null : new Token<>(next.getClass()));
							adapt.write(buffer, next);
						}
						buffer.endArray();

					}

					@Override
					public Collection<R> read(JsonStream stream) {
						// The collection is created before the size check, so an empty JSON array
						// yields an empty collection, not null.
						Collection<R> stack = ConstructorToken.getCollection(token);
						int size = stream.size();
						if (size == 0) {
							return stack;
						} else {
							// The element type is resolved only when there is at least one element
							// to read.
							Type type = JsonCollectionAdapter.getType(token.getType(), token.getRawType());

							final JsonAdapter adapter = json.getAdapter(new Token<>(type));
							while (stream.next()) {
								// A JSON null reads as null, as the writer writes it.
								R value = stream.getStatus() == JsonStream.Status.JsonNull ? null : (R) adapter.read(new JsonStream(stream.value()));
								stack.add(value);
							}
						}
						return stack;
					}
				});
			}
		}.call(this.json, this.token);
	}

	@Override
	public void write(JsonBuffer buffer, Collection<T> object) {
		adapter.write(buffer, (T) object);

	}

	@Override
	public Collection<T> read(JsonStream stream) {
		return (Collection<T>) adapter.read(stream);
	}

}

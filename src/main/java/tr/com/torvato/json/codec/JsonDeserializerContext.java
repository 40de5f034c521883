/*
 * Declares a context that only exposes the Json instance.
 */
package tr.com.torvato.json.codec;

import tr.com.torvato.json.Json;

public interface JsonDeserializerContext<T> {

	Json getJson();

}

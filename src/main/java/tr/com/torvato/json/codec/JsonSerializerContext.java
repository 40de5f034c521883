/*
 * Declares a context exposing a target of type T and the Json instance.
 */
package tr.com.torvato.json.codec;

import tr.com.torvato.json.Json;

public interface JsonSerializerContext<T> {
	
	T getTarget();
	
	Json getJson();

}

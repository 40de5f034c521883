/*
 * Declares a single method that returns a type's JSON text as a String.
 */
package tr.com.torvato.json.stream;

public interface JsonString {

	String toJsonString();
}

/*
 * Kind tags that JsonValue subclasses return from getType for type checks.
 */
package tr.com.torvato.json;

public enum JsonType {
  JsonObject,
  JsonArray,
  JsonLiteral,
  JsonNull
}

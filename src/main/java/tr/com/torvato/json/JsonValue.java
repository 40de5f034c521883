/*
 * Root of the JSON value types: each subclass supplies its text form and its JsonType tag, and the
 * protected checks compare that tag, not the Java class.
 */
package tr.com.torvato.json;

import java.io.Serializable;

import tr.com.torvato.json.stream.JsonBuffer;

public abstract class JsonValue implements Serializable {

  @Override
  public abstract String toString();

  public abstract JsonType getType();


  public JsonBuffer toBuffer() {
    return JsonBuffer.fromJson(this);
  }

  /**
   * Calls equals on the tag, so a getType returning null makes this throw NullPointerException.
   */
  protected boolean isJsonObject() {
      return getType().equals(JsonType.JsonObject);
  }


    protected boolean isJsonArray() {
      return getType().equals(JsonType.JsonArray);
    }


    protected boolean isJsonLiteral() {
      return getType().equals(JsonType.JsonLiteral);
    }
}

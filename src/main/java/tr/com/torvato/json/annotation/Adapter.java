/*
 * Attaches a JsonAdapter subclass to a class or field; RUNTIME retention keeps it readable through
 * reflection while the program runs.
 */
package tr.com.torvato.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tr.com.torvato.json.JsonAdapter;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.FIELD})
public @interface Adapter {

  Class<? extends JsonAdapter> type();

}

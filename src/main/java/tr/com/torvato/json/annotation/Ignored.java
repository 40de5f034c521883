/*
 * Marks a class or field with two flags, serialize and deserialize, both false unless set; kept at
 * runtime so reflection can read them.
 */
package tr.com.torvato.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.FIELD})
public @interface Ignored {

  boolean serialize() default false;
  boolean deserialize() default false;
}

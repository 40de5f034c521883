/*
 * Describes a type seen by reflection: its declared type, raw class and kind.
 */
package tr.com.torvato.json.type;

import java.lang.reflect.Type;

public interface JavaToken<T> {
	Type getType();

	Class<? super T> getRawType();

	boolean isInterface();

	boolean isAbstract();

	boolean isEnum();

	boolean isArray();
}

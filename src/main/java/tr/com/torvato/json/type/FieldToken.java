/*
 * Wraps a reflected Field and exposes its type checks, name, modifiers and value together with
 * lookups for the Serializer, Deserializer, Adapter and Ignored annotations on it. Each annotation
 * lookup rescans the field's declared annotations and returns the first match by exact annotation
 * type, or null when absent; isSignedWithAnnotation reports whether any of the four is present.
 */
package tr.com.torvato.json.type;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import tr.com.torvato.core.reflect.Fields;
import tr.com.torvato.json.annotation.Adapter;
import tr.com.torvato.json.annotation.Deserializer;
import tr.com.torvato.json.annotation.Ignored;
import tr.com.torvato.json.annotation.Serializer;

public class FieldToken implements JavaToken {

	/**
	 * The annotation types isSignedWithAnnotation looks for; a field carrying none of them reports
	 * false.
	 */
	private final Class<?>[] presentAnnotationsTypes = {
			Serializer.class,
			Deserializer.class,
			Adapter.class,
			Ignored.class
	};

	private final Field field;

	public FieldToken(Field field) {
		// The field is stored as given; with a null field the annotation and type methods throw
		// NullPointerException.
		this.field = field;
	}

	public boolean isSignedWithAnnotation() {

		Annotation[] annotations = field.getDeclaredAnnotations();

		for (Annotation annotation : annotations) {

			for (Class<?> annotationType : presentAnnotationsTypes) {

				// Matching uses equals on the annotation type, so only these exact types count.
				if (annotation.annotationType().equals(annotationType)) {
					return true;
				}
			}
		}

		return false;
	}

	public Serializer getSignedSerializer() {

		Annotation[] annotations = field.getDeclaredAnnotations();

		for (Annotation annotation : annotations) {

			if (annotation.annotationType().equals(Serializer.class)) {
				return (Serializer) annotation;
			}
		}

		return null;
	}

	public Deserializer getSignedDeserializer() {

		Annotation[] annotations = field.getDeclaredAnnotations();

		for (Annotation annotation : annotations) {

			if (annotation.annotationType().equals(Deserializer.class)) {
				return (Deserializer) annotation;
			}
		}

		return null;
	}

	public Adapter getSignedAdapter() {

		Annotation[] annotations = field.getDeclaredAnnotations();

		for (Annotation annotation : annotations) {

			if (annotation.annotationType().equals(Adapter.class)) {
				return (Adapter) annotation;
			}
		}

		return null;
	}

	public Ignored getSignedIgnored() {

		Annotation[] annotations = field.getDeclaredAnnotations();

		for (Annotation annotation : annotations) {

			if (annotation.annotationType().equals(Ignored.class)) {
				return (Ignored) annotation;
			}
		}

		return null;
	}

	@Override
	public Class<?> getType() {
		// Field.getType returns the erased declared class, so a field declared List<String>
		// reports List and its type argument is lost.
		return getField().getType();
	}

	@Override
	public Class<?> getRawType() {
		return Token.rawTypeOf(getType());
	}

	@Override
	public boolean isInterface() {
		return getType().isInterface();
	}

	@Override
	public boolean isAbstract() {
		return Modifier.isAbstract(getType().getModifiers());
	}

	@Override
	public boolean isEnum() {
		return getType().isEnum();
	}

	@Override
	public boolean isArray() {
		return getType().isArray();
	}

	public int getModifiers() {
		return getField().getModifiers();
	}

	public Object getValue(Object instance) {
		return Fields.get(instance, field);
	}

	public Field getField() {
		return field;
	}

	public String getName() {
		return getField().getName();
	}

}

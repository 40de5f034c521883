/*
 * Holds the settings that steer JSON conversion: key naming, allowed field modifiers, ignored
 * field names and types, per-type adapters, serializers and deserializers, flags for superclass,
 * enum and null handling, and a date pattern. Each getter replaces a null field with a default the
 * first time it is read and keeps it, so collections returned by a getter are the policy's own and
 * edits to them take effect. A setter given null therefore brings back the default on the next
 * read.
 */
package tr.com.torvato.json;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tr.com.torvato.core.Objects;

public class JsonPolicy implements Serializable {

	public enum KeyNamingPolicy {
		DEFAULT,
		LOWERCASE,
		UPPERCASE
	}

	private KeyNamingPolicy namingPolicy = KeyNamingPolicy.DEFAULT;

	/**
	 * Both modifier sets get the same default values but are built as separate instances, so
	 * editing one leaves the other unchanged.
	 */
	private Set<Integer> allowedSubClassFieldModifiers;
	private Set<Integer> allowedFieldModifiers;

	/**
	 * Adapters are keyed by reflective Type, serializers and deserializers by any Object, so
	 * lookups rely on the key's equals and hashCode.
	 */
	private Map<Type, JsonAdapter<?>> adapters;
	private Map<Object, JsonSerializer<?>> serializers;
	private Map<Object, JsonDeserializer<?>> deserializers;
	private Set<String> ignoredFields;
	private Set<Type> ignoredTypes;

	/**
	 * Boxed so null can mean unset; the getters supply these defaults: ignoreFieldModifiers false,
	 * both superclass flags true, enumSerialization true, enumDeserialization false,
	 * nullSerialization false, nullDeserialization true.
	 */
	private Boolean ignoreFieldModifiers;
	private Boolean superClassSerialization;
	private Boolean superClassDeserialization;
	private Boolean enumSerialization;
	private Boolean enumDeserialization;
	private Boolean nullSerialization;
	private Boolean nullDeserialization;

    private String dateFormat;


	public JsonPolicy() {
	}

	/**
	 * Reads through the getters, so defaults are also written into the source policy, and the copy
	 * holds the very same set and map objects; adding an ignored field to either one shows in
	 * both.
	 */
	public JsonPolicy(JsonPolicy policy) {
		this.namingPolicy = policy.getNamingPolicy();
		this.allowedFieldModifiers = policy.getAllowedFieldModifiers();
		this.allowedSubClassFieldModifiers = policy.getAllowedSubClassFieldModifiers();
		this.adapters = policy.getAdapters();
		this.serializers = policy.getSerializers();
		this.deserializers = policy.getDeserializers();
		this.ignoredFields = policy.getIgnoredFields();
		this.ignoredTypes = policy.getIgnoredTypes();

		this.ignoreFieldModifiers = policy.getIgnoreFieldModifiers();
		this.superClassSerialization = policy.getSuperClassSerialization();
		this.superClassDeserialization = policy.getSuperClassDeserialization();
		this.enumSerialization = policy.getEnumSerialization();
		this.enumDeserialization = policy.getEnumDeserialization();
		this.nullSerialization = policy.getNullSerialization();
		this.nullDeserialization = policy.getNullDeserialization();
        this.dateFormat = policy.getDateFormat();
	}

	public KeyNamingPolicy getNamingPolicy() {
		// Also covers setNamingPolicy(null), so callers never receive a null naming policy.
		if (Objects.isNull(namingPolicy)) {
			namingPolicy = KeyNamingPolicy.DEFAULT;
		}
		return namingPolicy;
	}

	public void setNamingPolicy(KeyNamingPolicy namingPolicy) {
		this.namingPolicy = namingPolicy;
	}

	public Set<Integer> getAllowedSubClassFieldModifiers() {
		if (Objects.isNull(allowedSubClassFieldModifiers)) {
			allowedSubClassFieldModifiers = new HashSet<Integer>();
			// Modifier values are stored whole, not as bits: PUBLIC is 1, PRIVATE 2, PROTECTED 4.
			for (int modifier : new int[]{ Modifier.PRIVATE, Modifier.PROTECTED, Modifier.PUBLIC }) {
				allowedSubClassFieldModifiers.add(modifier);
			}
			// PUBLIC plus FINAL is 1 + 16 = 17, so the default set is {1, 2, 4, 17}; a private
			// final field's modifiers value 18 is not among them.
			allowedSubClassFieldModifiers.add(Modifier.PUBLIC + Modifier.FINAL);
		}
		return allowedSubClassFieldModifiers;
	}

	public void setAllowedSubClassFieldModifiers(Set<Integer> allowedSubClassFieldModifiers) {
		this.allowedSubClassFieldModifiers = allowedSubClassFieldModifiers;
	}

	public Set<Integer> getAllowedFieldModifiers() {
		if (Objects.isNull(allowedFieldModifiers)) {
			allowedFieldModifiers = new HashSet<Integer>();
			for (int modifier : new int[]{ Modifier.PRIVATE, Modifier.PROTECTED, Modifier.PUBLIC }) {
				allowedFieldModifiers.add(modifier);
			}
			// Same default values as the other modifier set, in a fresh HashSet.
			allowedFieldModifiers.add(Modifier.PUBLIC + Modifier.FINAL);
		}
		return allowedFieldModifiers;
	}

	public void setAllowedFieldModifiers(Set<Integer> allowedFieldModifiers) {
		this.allowedFieldModifiers = allowedFieldModifiers;
	}

	/**
	 * Created empty on first read; entries are registered by adding to the returned map.
	 */
	public Map<Type, JsonAdapter<?>> getAdapters() {
		if (Objects.isNull(adapters)) {
			adapters = new HashMap<Type, JsonAdapter<?>>();
		}
		return adapters;
	}

	public void setAdapters(Map<Type, JsonAdapter<?>> adapters) {
		this.adapters = adapters;
	}

	public Map<Object, JsonSerializer<?>> getSerializers() {
		if (Objects.isNull(serializers)) {
			serializers = new HashMap<Object, JsonSerializer<?>>();
		}
		return serializers;
	}

	/**
	 * Replaces the whole serializer map; passing null yields a fresh empty map on the next
	 * getSerializers call.
	 */
	public void setSerializer(Map<Object, JsonSerializer<?>> codecs) {
		this.serializers = codecs;
	}

	public Map<Object, JsonDeserializer<?>> getDeserializers() {
		if (Objects.isNull(deserializers)) {
			deserializers = new HashMap<Object, JsonDeserializer<?>>();
		}
		return deserializers;
	}

	public void setDeserializers(Map<Object, JsonDeserializer<?>> deserializers) {
		this.deserializers = deserializers;
	}

	public Set<String> getIgnoredFields() {
		if (Objects.isNull(ignoredFields)) {
			ignoredFields = new HashSet<String>();
		}
		return ignoredFields;
	}

	public void setIgnoredFields(Set<String> ignoredFields) {
		this.ignoredFields = ignoredFields;
	}

	public Set<Type> getIgnoredTypes() {
		if (Objects.isNull(ignoredTypes)) {
			ignoredTypes = new HashSet<Type>();
		}
		return ignoredTypes;
	}

	public void setIgnoredTypes(Set<Type> ignoredTypes) {
		this.ignoredTypes = ignoredTypes;
	}

	public Boolean getIgnoreFieldModifiers() {
		if(ignoreFieldModifiers == null) {
			ignoreFieldModifiers = false;
		}
		return ignoreFieldModifiers;
	}

	public void setIgnoreFieldModifiers(Boolean ignoreFieldModifiers) {
		this.ignoreFieldModifiers = ignoreFieldModifiers;
	}

	public Boolean getSuperClassSerialization() {
		if (Objects.isNull(superClassSerialization)) {
			superClassSerialization = true;
		}
		return superClassSerialization;
	}

	public void setSuperClassSerialization(Boolean superClassSerialization) {
		this.superClassSerialization = superClassSerialization;
	}

	public Boolean getSuperClassDeserialization() {
		if (Objects.isNull(superClassDeserialization)) {
			superClassDeserialization = true;
		}
		return superClassDeserialization;
	}

	public void setSuperClassDeserialization(Boolean superClassDeserialization) {
		this.superClassDeserialization = superClassDeserialization;
	}

	public Boolean getEnumSerialization() {
		if (Objects.isNull(enumSerialization)) {
			enumSerialization = true;
		}
		return enumSerialization;
	}

	public void setEnumSerialization(Boolean enumSerialization) {
		this.enumSerialization = enumSerialization;
	}

	public Boolean getEnumDeserialization() {
		if (Objects.isNull(enumDeserialization)) {
			enumDeserialization = false;
		}
		return enumDeserialization;
	}

	public void setEnumDeserialization(Boolean enumDeserialization) {
		this.enumDeserialization = enumDeserialization;
	}

	public Boolean getNullSerialization() {
		if (Objects.isNull(nullSerialization)) {
			nullSerialization = false;
		}
		return nullSerialization;
	}

	public void setNullSerialization(Boolean nullSerialization) {
		this.nullSerialization = nullSerialization;
	}

	public Boolean getNullDeserialization() {
		if(nullDeserialization == null) {
			nullDeserialization = true;
		}
		return nullDeserialization;
	}

	public void setNullDeserialization(Boolean nullDeserialization) {
		this.nullDeserialization = nullDeserialization;
	}

	public String getDateFormat() {
		if(Objects.isNull(dateFormat)){
            // Pattern used whenever no date format has been set or it was set to null.
            dateFormat = "dd-MM-yyy HH:mm:ss";
        }
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

}

package tr.com.torvato.json;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Deserialization options.
 */
public class DeserializeOptions {

	
	/**
	 * Fields left null fall back to defaults when DeserializeOptions(Builder) runs. Put and set
	 * calls can be chained in any order, but a later set call replaces any flags added before it.
	 */
	public static class Builder {
		public Set<Integer> modifierPermissions;

		public Set<Integer> superClassModifierPermissions;

		public Boolean deserializeSuperClasses;


		public DeserializeOptions build(){
			return new DeserializeOptions(this);
		}

		/**
		 * Add a permission Flag to Modifier permission set
		 * @param value Permission Flag
		 * @return this builder
		 */
		public Builder putModifierPermission(Integer value){
			// The set is created on first use. After setModifierPermissions, the flag is added
			// into the caller's own set.
			if(this.modifierPermissions == null){
				this.modifierPermissions = new HashSet<>();
			}
			this.modifierPermissions.add(value);

			return this;
		}

		/**
		 * Add a permission Flag to SuperClassModifier permission set
		 * @param value Permission Flag
		 * @return this builder
		 */
		public Builder putSuperClassModifierPermission(Integer value){
			if(this.superClassModifierPermissions == null){
				this.superClassModifierPermissions = new HashSet<>();
			}
			this.superClassModifierPermissions.add(value);

			return this;
		}

		/**
		 * @return this builder
		 */
		public Builder setModifierPermissions(Set<Integer> value){
			this.modifierPermissions = value;

			return this;
		}


		/**
		 * @return this builder
		 */
		public Builder setSuperClassModifierPermissions(Set<Integer> value){
			this.superClassModifierPermissions = value;

			return this;
		}

		/**
		 * @return this builder
		 */
		public Builder setDeserializeSuperClasses(Boolean value){
			this.deserializeSuperClasses = value;

			return this;
		}


	}

    private Set<Integer>    modifierPermissions;
    private Set<Integer>    superClassModifierPermissions;

    private Boolean         deserializeSuperClasses = true;

    static final int[]      DEFAULT_PERMS = {Modifier.PRIVATE, Modifier.PROTECTED, Modifier.PUBLIC};

	/**
	 * Constructor
	 * Initialize with properties with default values
	 */
	public DeserializeOptions() {

		modifierPermissions = new HashSet<>();
		superClassModifierPermissions = new HashSet<>();

		for (int mod : DEFAULT_PERMS) {
			modifierPermissions.add(mod);
			superClassModifierPermissions.add(mod);
		}
	}

	/**
	 * Constructor
	 * Initialize with properties if they declared in builder or with default values
	 */
	public DeserializeOptions(Builder builder) {
		// A null set and an empty set both mean the defaults here. So the builder can never
		// produce options that permit no modifiers; only the setter can.
		if(builder.modifierPermissions == null || builder.modifierPermissions.isEmpty()){
			setDefaultModifierPermissions();
		}else {
			// The builder's set is kept by reference, so changes made to it after build() also
			// change these options.
			this.modifierPermissions = builder.modifierPermissions;
		}

		if(builder.superClassModifierPermissions == null || builder.superClassModifierPermissions.isEmpty()){
			setDefaultSuperModifierPermissions();
		}else {
			this.superClassModifierPermissions = builder.superClassModifierPermissions;
		}

		// This builder field starts as null, unlike in SerializeOptions.Builder. An untouched
		// builder therefore lands here and gets true.
		if(builder.deserializeSuperClasses == null){
			setDefaultDeserializeSuperPermission();
		}else {
			this.deserializeSuperClasses = builder.deserializeSuperClasses;
		}
	}


	/**
	 * Set Default ModifierPermissions
	 */
	final void setDefaultModifierPermissions() {
		modifierPermissions = new HashSet<>();
		for (int mod : DEFAULT_PERMS) {
			modifierPermissions.add(mod);
		}
	}

	/**
	 * Set Default SuperModifierPermissions
	 */
	final void setDefaultSuperModifierPermissions() {
		superClassModifierPermissions = new HashSet<>();
		for (int mod : DEFAULT_PERMS) {
			superClassModifierPermissions.add(mod);
		}
	}

	/**
	 * Set Default DeserializeSuperPermission
	 */
	final void setDefaultDeserializeSuperPermission() {
    	deserializeSuperClasses = true;
	}

    /**
     * Returns the set of permissions for class members
     * (fields, properties, methods).
     */
    public Set<Integer> getModifierPermissions() {
		// A null passed to the setter is replaced by the defaults on the next read. An empty set
		// is returned as it is.
		if(modifierPermissions == null) setDefaultModifierPermissions();
        // Returns the live set, so adding or removing flags on the result changes these options.
        return modifierPermissions;
    }

    /**
     * Sets the permissions for class member selection.
     */
    public void setModifierPermissions(Set<Integer> permissions) {
        this.modifierPermissions = permissions;
    }

    /**
     * Returns the set of permissions for super  class members
     * (fields, properties, methods).
     */
    public Set<Integer> getSuperClassModifierPermissions() {
		if(superClassModifierPermissions == null) setDefaultSuperModifierPermissions();
        return superClassModifierPermissions;
    }

    /**
     * Sets the permissions for super class member selection.
     */
    public void setSuperClassModifierPermissions(
            Set<Integer> permissions) {
        this.superClassModifierPermissions = permissions;
    }

	/**
	 * Returns whether or not to deserialize super classes
	 */
	public Boolean getDeserializeSuperClasses() {
		if(deserializeSuperClasses == null) setDefaultDeserializeSuperPermission();
		return deserializeSuperClasses;
	}

	/**
	 * Sets whether or not to deserialize super classes
	 */
	public  void setDeserializeSuperClasses(Boolean deserializeSuperClasses) {
		this.deserializeSuperClasses = deserializeSuperClasses;
	}
}

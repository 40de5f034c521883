package tr.com.torvato.json;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Serialization options.
 */
public class SerializeOptions {
	
	/**
	 * Unset fields fall back to defaults when SerializeOptions(Builder) runs. Both Boolean fields
	 * start as true, so they reach the null branch only if set to null explicitly.
	 */
	public static class Builder {
		public EncapsulationPolicy encapsulationFlag;

		public Set<Integer> modifierPermissions;

		public Set<Integer> superClassModifierPermissions;

		public Boolean serializeSuperClasses = true;

		public Boolean serializeEnum = true;

		public SerializeOptions build(){
			return new SerializeOptions(this);
		}

		/**
		 * Add a permission Flag to Modifier permission set
		 * @param value Permission Flag
		 * @return this builder
		 */
		public Builder putModifierPermission(Integer value){
			// The set is created on first use. After setModifierPermissions, the flag is added
			// into the set that was passed in.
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
		public Builder setEncapsulationFlag(EncapsulationPolicy value){
			this.encapsulationFlag = value;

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
		public Builder setSerializeSuperClasses(Boolean value){
			this.serializeSuperClasses = value;

			return this;
		}


		/**
		 * @return this builder
		 */
		public Builder setSerializeEnum(Boolean value){
			this.serializeEnum = value;

			return this;
		}

	}

    /**
     * The flag type to use for encapsulating JSON strings.
     */
    private EncapsulationPolicy encapsulationFlag = EncapsulationPolicy.NONE;

    private Set<Integer>    modifierPermissions;
    private Set<Integer>    superClassModifierPermissions;

    private Boolean         serializeSuperClasses = true;
    private Boolean         serializeEnum = true;

    static final int[]      DEFAULT_PERMS = {Modifier.PRIVATE, Modifier.PROTECTED, Modifier.PUBLIC};

	/**
	 * Constructor
	 * Initialize with properties with default values
	 */
	public SerializeOptions() {

    	// The encapsulation flag and both Boolean settings keep their field initializers. Only the
    	// two permission sets need building here.
    	setDefaultModifierPermissions();
    	setDefaultSuperModifierPermissions();
	}

	/**
	 * Constructor
	 * Initialize with properties if they declared in builder or with default values
	 */
	public SerializeOptions(Builder builder) {
		// Null and empty sets both fall back to private, protected and public. An empty permission
		// set can only be had through setModifierPermissions.
		if(builder.modifierPermissions == null || builder.modifierPermissions.isEmpty()){
			setDefaultModifierPermissions();
		}else {
			// The set is kept by reference, so changes to the builder's set after build() also
			// change these options.
			this.modifierPermissions = builder.modifierPermissions;
		}

		if(builder.superClassModifierPermissions == null || builder.superClassModifierPermissions.isEmpty()){
			setDefaultSuperModifierPermissions();
		}else {
			this.superClassModifierPermissions = builder.superClassModifierPermissions;
		}

		// A null flag becomes EncapsulationPolicy.NONE, the same value the field initializer gives.
		if(builder.encapsulationFlag == null){
			setDefaultEncapsulationFlag();
		}else {
			this.encapsulationFlag = builder.encapsulationFlag;
		}

		// Reached only through an explicit setSerializeSuperClasses(null), since the builder field
		// starts as true.
		if(builder.serializeSuperClasses == null){
			setDefaultSerializeSuperPermission();
		}else {
			this.serializeSuperClasses = builder.serializeSuperClasses;
		}
		if(builder.serializeEnum == null){
			setDefaultSerializeEnumPermission();
		}else {
			this.serializeEnum = builder.serializeEnum;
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
	 * Set Default SerializeSuperPermission
	 */
	final void setDefaultSerializeSuperPermission() {
    	serializeSuperClasses = true;
	}

	/**
	 * Set Default SerializeEnumPermission
	 */
	final void setDefaultSerializeEnumPermission() {
		serializeEnum = true;
	}

	/**
	 * Set Default EncapsulationFlag
	 */
	final void setDefaultEncapsulationFlag() {
		encapsulationFlag = EncapsulationPolicy.NONE;
	}

    /**
     * Returns the encapsulation flag type.
     */
    public EncapsulationPolicy getEncapsulationFlag() {
		// A null set through the setter is not kept; the next read restores NONE.
		if(encapsulationFlag == null) setDefaultEncapsulationFlag();
        return encapsulationFlag;
    }

    /**
     * Sets the encapsulation flag type.
     * <br/> The default value is {@link EncapsulationPolicy#NONE}.
     */
    public void setEncapsulationFlag(EncapsulationPolicy encapsulationFlag) {
        this.encapsulationFlag = encapsulationFlag;
    }

    /**
     * Returns the set of permissions for class members
     * (fields, properties, methods).
     */
    public Set<Integer> getModifierPermissions() {
		// Null resets to the defaults on read, but an empty set stays empty. The live set is
		// returned, so changes to it alter these options.
		if(modifierPermissions == null) setDefaultModifierPermissions();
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
	 * Returns whether or not to serialize super classes
	 */
	public Boolean getSerializeSuperClasses() {
		// Never returns null. A null set through the setter reads back as true, and the same holds
		// for getSerializeEnum.
		if(serializeSuperClasses == null) setDefaultSerializeSuperPermission();
		return serializeSuperClasses;
	}

	/**
	 * Sets whether or not to serialize super classes
	 */
	public  void setSerializeSuperClasses(Boolean serializeSuperClasses) {
		this.serializeSuperClasses = serializeSuperClasses;
	}

	/**
	 * Returns whether or not to serialize enum classes
	 */
	public Boolean getSerializeEnum() {
		if(serializeEnum == null) setDefaultSerializeEnumPermission();
		return serializeEnum;
	}

	/**
	 * Sets whether or not to serialize enum classes
	 */
	public  void setSerializeEnum(Boolean serializeEnum) {
		this.serializeEnum = serializeEnum;
	}
}

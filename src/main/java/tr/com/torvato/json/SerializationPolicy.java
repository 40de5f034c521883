/*
 * Holds the settings that JSON serialization reads: which member modifiers are allowed on a class
 * and on its superclasses, whether superclass members and enums are serialized, an encapsulation
 * policy, and custom serializers keyed by field name. A Builder collects values in public fields,
 * and build() passes the Builder to a constructor that replaces each null setting, and each null
 * or empty modifier set, with a default. The getters repeat that fallback, so a null passed to a
 * setter later reads back as the default rather than as null.
 */
package tr.com.torvato.json;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SerializationPolicy {

    public static class Builder {

        public EncapsulationPolicy encapsulationPolicy;
        public Map<String, Serializer> serializers;
        /**
         * Holds java.lang.reflect.Modifier flag values; if this is null or empty at build time,
         * the default PRIVATE, PROTECTED, PUBLIC set is used instead.
         */
        public Set<Integer> allowedModifiers;
        public Set<Integer> allowedSuperModifiers;
        public Boolean serializeSuper = Boolean.TRUE;
        public Boolean serializeEnum = Boolean.TRUE;

        /**
         * Creates the set on first use. If setAllowedModifiers stored a set earlier, the flag is
         * added to that same caller-owned set, which the built policy then keeps by reference.
         */
        public Builder putAllowedModifier(Integer permission) {
            if (allowedModifiers == null) {
                allowedModifiers = new HashSet<>();
            }
            allowedModifiers.add(permission);
            return this;
        }

        public Builder putAllowedSuperModifier(Integer permission) {
            if (allowedSuperModifiers == null) {
                allowedSuperModifiers = new HashSet<>();
            }
            allowedSuperModifiers.add(permission);
            return this;
        }

        /**
         * The map is created on first use, and a second serializer put under the same field name
         * replaces the first.
         */
        public <Q> Builder putSerializer(String fieldname, Serializer<Q> strategy) {
            if (serializers == null) {
                serializers = new HashMap<>();
            }
            serializers.put(fieldname, strategy);
            return this;
        }

        /**
         * Stores this map itself, dropping any serializers put before, and later putSerializer
         * calls add into it.
         */
        public Builder setSerializers(Map<String, Serializer> serializers) {
            this.serializers = serializers;
            return this;
        }

        public Builder setEncapsulationPolicy(EncapsulationPolicy encapsulationPolicy) {
            this.encapsulationPolicy = encapsulationPolicy;
            return this;
        }

        public Builder setAllowedModifiers(Set<Integer> allowedModifiers) {
            this.allowedModifiers = allowedModifiers;
            return this;
        }

        public Builder setAllowedSuperModifiers(Set<Integer> allowedSuperModifiers) {
            this.allowedSuperModifiers = allowedSuperModifiers;
            return this;
        }

        public Builder setSerializeSuper(Boolean serializeSuper) {
            this.serializeSuper = serializeSuper;
            return this;
        }

        public Builder setSerializeEnum(Boolean serializeEnum) {
            this.serializeEnum = serializeEnum;
            return this;
        }

        /**
         * Each call creates a new policy, but non-empty sets and the map go in by reference, so
         * policies built from one builder share them and later puts on the builder show up in
         * policies already built.
         */
        public SerializationPolicy build() {
            return new SerializationPolicy(this);
        }

    }

    /**
     * The initial value matters only for the no-argument constructor, since the Builder
     * constructor always assigns this field.
     */
    private EncapsulationPolicy encapsulationPolicy = EncapsulationPolicy.NONE;
    private Map<String, Serializer> serializers;
    private Set<Integer> allowedModifiers;
    private Set<Integer> allowedSuperModifiers;
    private Boolean serializeSuper = Boolean.TRUE;
    private Boolean serializeEnum = Boolean.TRUE;

    /**
     * Modifier.PUBLIC, PRIVATE and PROTECTED are 1, 2 and 4, so the default sets hold {1, 2, 4}.
     */
    static final int[] DEFAULT_PERMS = {Modifier.PRIVATE, Modifier.PROTECTED, Modifier.PUBLIC};

    /**
     * Starts with no custom serializers, all three default flags for the class and its
     * superclasses, NONE, and true for both booleans.
     */
    public SerializationPolicy() {
        serializers = new HashMap<>();
        setDefaultAllowedModifiers();
        setDefaultAllowedSuperModifiers();
    }

    public SerializationPolicy(Builder builder) {
        // An empty set falls back to the defaults just as null does, so a builder cannot produce a
        // policy that allows no modifiers; setAllowedModifiers can still store an empty set later.
        if (builder.allowedModifiers == null || builder.allowedModifiers.isEmpty()) {
            setDefaultAllowedModifiers();
        } else {
            this.allowedModifiers = builder.allowedModifiers;
        }

        if (builder.allowedSuperModifiers == null || builder.allowedSuperModifiers.isEmpty()) {
            setDefaultAllowedSuperModifiers();
        } else {
            this.allowedSuperModifiers = builder.allowedSuperModifiers;
        }

        if (builder.encapsulationPolicy == null) {
            setDefaultEncapsulationPolicy();
        } else {
            this.encapsulationPolicy = builder.encapsulationPolicy;
        }

        if (builder.serializeSuper == null) {
            setDefaultSerializeSuper();
        } else {
            this.serializeSuper = builder.serializeSuper;
        }

        if (builder.serializeEnum == null) {
            setDefaultSerializeEnum();
        } else {
            this.serializeEnum = builder.serializeEnum;
        }

        // Unlike the modifier sets, an empty map is kept as given.
        if (builder.serializers == null) {
            this.serializers = new HashMap<>();
        } else {
            this.serializers = builder.serializers;
        }
    }

    /**
     * Builds a fresh set on each call, so two policies never share a default set. Being final,
     * subclasses can't change what the constructors do through it.
     */
    final void setDefaultAllowedModifiers() {
        allowedModifiers = new HashSet<>();
        for (int mod : DEFAULT_PERMS) {
            allowedModifiers.add(mod);
        }
    }

    final void setDefaultAllowedSuperModifiers() {
        allowedSuperModifiers = new HashSet<>();
        for (int mod : DEFAULT_PERMS) {
            allowedSuperModifiers.add(mod);
        }
    }

    final void setDefaultSerializeSuper() {
        this.serializeSuper = Boolean.TRUE;
    }

    final void setDefaultSerializeEnum() {
        this.serializeEnum = Boolean.TRUE;
    }

    final void setDefaultEncapsulationPolicy() {
        this.encapsulationPolicy = EncapsulationPolicy.NONE;
    }

    /**
     * A null stored by the setter is replaced with NONE on first read and stays replaced.
     */
    public EncapsulationPolicy getEncapsulationPolicy() {
        if (encapsulationPolicy == null ) setDefaultEncapsulationPolicy();
        return encapsulationPolicy;
    }

    public void setEncapsulationPolicy(EncapsulationPolicy encapsulationFlag) {
        this.encapsulationPolicy = encapsulationFlag;
    }

    public void setSerializers(Map<String, Serializer> serializers) {
        this.serializers = serializers;
    }

    /**
     * On null this returns a new empty map without storing it, so entries put into that map are
     * lost; otherwise the stored map itself is returned.
     */
    public Map<String, Serializer> getSerializers() {
        if (serializers == null) {
            return new HashMap<>();
        }
        
        return serializers;
    }

    /**
     * Returns the stored set itself, so caller changes alter this policy. A null set is rebuilt as
     * the defaults, but an empty set is returned empty.
     */
    public Set<Integer> getAllowedModifiers() {
        if (allowedModifiers == null) {
            setDefaultAllowedModifiers();
        }
        return allowedModifiers;
    }

    public void setAllowedModifiers(Set<Integer> allowedModifiers) {
        this.allowedModifiers = allowedModifiers;
    }

    public Set<Integer> getAllowedSuperModifiers() {
        if (allowedSuperModifiers == null) {
            setDefaultAllowedSuperModifiers();
        }
        return allowedSuperModifiers;
    }

    public void setAllowedSuperModifiers(Set<Integer> allowedSuperModifiers) {
        this.allowedSuperModifiers = allowedSuperModifiers;
    }

    public Boolean getSerializeSuper() {
        if (serializeSuper == null) {
            setDefaultSerializeSuper();
        }
        return serializeSuper;
    }

    public void setSerializeSuper(Boolean serializeSuper) {
        this.serializeSuper = serializeSuper;
    }

    public Boolean getSerializeEnum() {
        if (serializeEnum == null) {
            setDefaultSerializeEnum();
        }
        return serializeEnum;
    }

    public void setSerializeEnum(Boolean serializeEnum) {
        this.serializeEnum = serializeEnum;
    }

}

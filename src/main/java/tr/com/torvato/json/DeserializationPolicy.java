/*
 * Holds the settings that steer deserialization: custom Deserializer instances keyed by field
 * name, the field modifier values allowed on the class itself and on its superclasses, and whether
 * superclass fields are handled at all. A policy comes either from the no-argument constructor,
 * which allows PRIVATE, PROTECTED and PUBLIC and turns superclass handling on, or from
 * Builder.build(), which falls back to those same defaults for each setting left null. The getters
 * restore these defaults when a setter has stored null, except getDeserializers. Collections
 * passed in are kept by reference, so later changes to them show through the policy.
 */
package tr.com.torvato.json;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DeserializationPolicy {

    /**
     * Keyed by field name; the raw Deserializer type lets entries for different value types share
     * one map.
     */
    private Map<String, Deserializer> deserializers;

    /**
     * Holds java.lang.reflect.Modifier constants such as Modifier.PRIVATE (2) for fields declared
     * on the class being filled.
     */
    private Set<Integer> allowedModifiers;

    /**
     * Same kind of values as allowedModifiers, applied to fields inherited from superclasses.
     */
    private Set<Integer> allowedSuperModifiers;

    /**
     * Mutable staging object. The put methods create their collection on first use, while the set
     * methods replace it wholesale. A set after some puts discards them, and a put after a set
     * writes into the caller's collection, throwing if that collection is unmodifiable.
     */
    public static class Builder {
        
        public Map<String,Deserializer> deserializers;

        public Set<Integer> allowedModifiers;

        public Set<Integer> allowedSuperModifiers;

        /**
         * Left null, the built policy turns superclass handling on.
         */
        public Boolean deserializeSuper;

        /**
         * A second call with the same field name replaces the earlier Deserializer.
         */
        public <Q> Builder putDeserializer(String fieldname, Deserializer<Q> strategy) {
            if (deserializers == null) {
                deserializers = new HashMap<>();
            }
            deserializers.put(fieldname, strategy);
            return this;
        }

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

        public Builder setDeserializers(Map<String, Deserializer> deserializationStrategies) {
            this.deserializers = deserializationStrategies;
            return this;
        }

        public Builder setAllowedModifiers(Set<Integer> modifierPermissions) {
            this.allowedModifiers = modifierPermissions;
            return this;
        }

        public Builder setAllowedSuperModifiers(Set<Integer> superClassModifierPermissions) {
            this.allowedSuperModifiers = superClassModifierPermissions;
            return this;
        }
        
        public Builder setDeserializeSuper(Boolean deserializeSuperClasses) {
            this.deserializeSuper = deserializeSuperClasses;
            return this;
        }

        /**
         * Each call yields a new policy, but every policy built here shares this builder's
         * collections by reference.
         */
        public DeserializationPolicy build() {
            return new DeserializationPolicy(this);
        }

    }

    /**
     * Field initializers run before any constructor body, so the no-argument constructor keeps
     * TRUE and the Builder constructor overwrites it.
     */
    private Boolean deserializeSuper = Boolean.TRUE;

    /**
     * Each default setup copies these values into a fresh HashSet.
     */
    final static int[] DEFAULT_PERMS = {
        Modifier.PRIVATE,
        Modifier.PROTECTED,
        Modifier.PUBLIC
    };

    public DeserializationPolicy() {
        this.allowedModifiers = new HashSet<>();
        this.allowedSuperModifiers = new HashSet<>();
        this.deserializers = new HashMap<>();

        for (int mod : DEFAULT_PERMS) {
            this.allowedModifiers.add(mod);
            this.allowedSuperModifiers.add(mod);
        }

    }

    /**
     * Null and empty sets are treated alike, so an empty set cannot mean that no modifiers are
     * allowed: a builder given none yields {PRIVATE, PROTECTED, PUBLIC}. Deserializers differ,
     * since an empty map is kept as given.
     */
    public DeserializationPolicy(Builder builder) {
        if (builder.allowedModifiers == null || builder.allowedModifiers.isEmpty()) {
            setDefaultModifierPermissions();
        } else {
            this.allowedModifiers = builder.allowedModifiers;
        }

        if (builder.allowedSuperModifiers == null || builder.allowedSuperModifiers.isEmpty()) {
            setDefaultSuperModifierPermissions();
        } else {
            this.allowedSuperModifiers = builder.allowedSuperModifiers;
        }

        if (builder.deserializeSuper == null) {
            setDefaultDeserializeSuperPermission();
        } else {
            this.deserializeSuper = builder.deserializeSuper;
        }
        
        if (builder.deserializers == null) {
            this.deserializers = new HashMap<>();
        } else {
            this.deserializers = builder.deserializers;
        }

    }

    /**
     * Declared final so the calls from the constructor and the getters cannot reach a subclass
     * override.
     */
    final void setDefaultModifierPermissions() {
        this.allowedModifiers = new HashSet<>();
        for (int mod : DEFAULT_PERMS) {
            this.allowedModifiers.add(mod);
        }
    }

    final void setDefaultSuperModifierPermissions() {
        this.allowedSuperModifiers = new HashSet<>();
        for (int mod : DEFAULT_PERMS) {
            this.allowedSuperModifiers.add(mod);
        }
    }

    final void setDefaultDeserializeSuperPermission() {
        this.deserializeSuper = Boolean.TRUE;
    }

    /**
     * Accepts null, and unlike the modifier getters, getDeserializers then returns null rather
     * than an empty map.
     */
    public void setDeserializers(Map<String, Deserializer> deserializers) {
        this.deserializers = deserializers;
    }

    public Map<String, Deserializer> getDeserializers() {
        return this.deserializers;
    }

    /**
     * Permitted field modifiers
     *
     *
     * @return integers which represent permitted JAVA field modifiers
     */
    public Set<Integer> getAllowedModifiers() {
        // Restores the three defaults when a setter stored null, so this getter never returns
        // null.
        if (this.allowedModifiers == null) {
            setDefaultModifierPermissions();
        }
        return allowedModifiers;
    }

    /**
     *
     * @param allowedModifiers integers that represent JAVA field modifiers
     */
    public void setAllowedModifiers(Set<Integer> allowedModifiers) {
        this.allowedModifiers = allowedModifiers;
    }

    /**
     * Permitted super class field modifiers
     *
     *
     * @return integers which represent permitted JAVA field modifiers of super
     * classes
     */
    public Set<Integer> getAllowedSuperModifiers() {
        if (this.allowedSuperModifiers == null) {
            setDefaultSuperModifierPermissions();
        }
        return allowedSuperModifiers;
    }

    /**
     *
     * @param allowedSuperModifiers integers that represent JAVA field modifiers
     * of super classes
     */
    public void setAllowedSuperModifiers(Set<Integer> allowedSuperModifiers) {
        this.allowedSuperModifiers = allowedSuperModifiers;
    }

    /**
     * Same lazy restore as the modifier getters: null becomes TRUE.
     */
    public Boolean getDeserializeSuper() {
        if (this.deserializeSuper == null) {
            setDefaultDeserializeSuperPermission();
        }
        return deserializeSuper;
    }

    public void setDeserializeSuper(Boolean deserializeSuper) {
        this.deserializeSuper = deserializeSuper;
    }
}

/*
 * Keeps an immutable set of typed values keyed by Key objects compared by identity, so two keys
 * with the same name stay distinct. A Builder starts from ROOT or from an existing instance,
 * collects new values in a private map, and build merges in the base values it did not override.
 * remove copies the base map instead of changing it, so built instances never change once shared.
 */
package app.rpc;

import java.util.IdentityHashMap;
import java.util.Map;

import com.google.common.base.Objects;

public final class ContextValues {
    /**
     * Shared by ROOT; the shown code never writes to it, since remove copies and build only writes
     * to the builder's own map.
     */
    private static final IdentityHashMap<Key<?>, Object> EMPTY_VALUES = new IdentityHashMap<>();
    public static final ContextValues ROOT = new ContextValues(EMPTY_VALUES);

    private final IdentityHashMap<Key<?>, Object> values;

    private ContextValues(IdentityHashMap<Key<?>, Object> values) {
        this.values = values;
    }

    public static Builder newBuilder() {
        return new Builder(ROOT);
    }

    /**
     * Returns null for an absent key; the cast matches because set only stores values of the key's
     * type.
     */
    public <T> T get(Key<T> key) {
        return (T) values.get(key);
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Keys match by identity and values by Objects.equal, so equal values under different Key
     * objects compare unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        ContextValues otherValues = (ContextValues) other;
        if (this.values.size() != otherValues.values.size()) return false;

        for (Map.Entry<Key<?>, Object> entry : values.entrySet()) {
            if (!otherValues.values.containsKey(entry.getKey())) {
                return false;
            }
            if (!Objects.equal(entry.getValue(), otherValues.values.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Summing the per-entry hashes makes the result independent of iteration order, which the
     * identity map does not fix.
     */
    @Override
    public int hashCode() {
        int hashcode = 0;
        for (Map.Entry<Key<?>, Object> entry : values.entrySet()) {
            hashcode += Objects.hashCode(entry.getKey(), entry.getValue());
        }
        return hashcode;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static final class Builder {
        private ContextValues base;
        private IdentityHashMap<Key<?>, Object> mutableValues;

        private Builder(ContextValues base) {
            this.base = base;
        }

        /**
         * The size hint applies only when the map is first created.
         */
        private IdentityHashMap<Key<?>, Object> ensureMutable(int size) {
            if (this.mutableValues == null) {
                this.mutableValues = new IdentityHashMap<>(size);
            }
            return this.mutableValues;
        }

        // Merges the base values that were not overridden into the pending values.
        public ContextValues build() {
            // With nothing set, the base is returned as is; for example newBuilder().build()
            // returns ROOT itself. After a build, mutableValues is null, so a later set starts a
            // new map and leaves the built instance untouched.
            if (this.mutableValues != null) {
                for (Map.Entry<Key<?>, Object> entry : base.values.entrySet()) {
                    if (!mutableValues.containsKey(entry.getKey())) {
                        mutableValues.put(entry.getKey(), entry.getValue());
                    }
                }
                this.base = new ContextValues(this.mutableValues);
                this.mutableValues = null;
            }
            return this.base;
        }


        /**
         * Drops the key from both the base copy and the pending values; for example, base {a},
         * then set b and remove a, builds {b}.
         */
        public <T> Builder remove(Key<T> key) {
            if (base.values.containsKey(key)) {
                IdentityHashMap<Key<?>, Object> removed = new IdentityHashMap<>(base.values);
                removed.remove(key);
                base = new ContextValues(removed);
            }
            if (mutableValues != null) {
                mutableValues.remove(key);
            }
            return this;
        }


        /**
         * A pending value wins over the base value at build time; setting the same key twice keeps
         * the later value.
         */
        public <T> Builder set(Key<T> key, T value) {
            this.ensureMutable(1).put(key, value);
            return this;
        }
    }

    /**
     * Has no equals or hashCode, so each create call makes a new key; the name is used only in
     * toString.
     */
    public static final class Key<T> {
        private final String name;

        private Key(String name) {
            this.name = name;
        }

        public static <T> Key<T> create(String name) {
            return new Key<>(name);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

}

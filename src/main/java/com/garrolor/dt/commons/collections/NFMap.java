/*
 * Gives a Map whose keys are compared by a supplied hash function and equality predicate instead
 * of their own hashCode and equals. Every incoming key is wrapped in an inner Key that caches the
 * hash and defers equality to the predicate, and all operations delegate to a backing map keyed by
 * those wrappers. Key and entry sets are exposed as views built by CollectionHelper.viewSet with
 * unwrap, while values pass through unchanged.
 */
package com.garrolor.dt.commons.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.ToIntFunction;

class NFMap<K, V> implements Map<K, V> {
    /**
     * Wrapper stored in the backing map; two wrappers are equal when equalsPredicate holds for
     * their keys, so hashFunction must give equal hashes for keys the predicate treats as equal,
     * or lookups in a hash-based backing map will miss.
     */
    class Key {
        private final int hashCode;
        private final K wrappedKey;

        public Key(K wrappedKey) {
            this.wrappedKey = wrappedKey;
            // The hash is computed once here, so a key changed after insertion keeps its old hash;
            // for get or containsKey with null, hashFunction receives null.
            this.hashCode = hashFunction.applyAsInt(wrappedKey);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Only another Key passes this check, so a raw K never equals a wrapper.
            if (getClass() != obj.getClass())
                return false;

            @SuppressWarnings("unchecked")
            NFMap<K, V>.Key other = (Key) obj;

            return equalsPredicate.test(this.wrappedKey, other.wrappedKey);
        }

        @Override
        public int hashCode() {
            return hashCode;
        }
    }

    private final BiPredicate<K, K> equalsPredicate;
    private final ToIntFunction<K> hashFunction;

    private final Map<NFMap<K, V>.Key, V> map;

    NFMap(ToIntFunction<K> hashFunction, BiPredicate<K, K> equalsPredicate, Map<NFMap<K, V>.Key, V> map) {
        this.hashFunction = hashFunction;
        this.equalsPredicate = equalsPredicate;
        this.map = map;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void clear() {
        map.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean containsKey(Object key) {
        // Lookups wrap the argument in a fresh Key, so any object is cast to K unchecked and
        // hashed by hashFunction.
        return map.containsKey(wrap(key));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Set<java.util.Map.Entry<K, V>> entrySet() {
        return CollectionHelper.viewSet(map.entrySet(), this::unwrap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final V get(Object key) {
        return map.get(wrap(key));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Set<K> keySet() {
        return CollectionHelper.viewSet(this.map.keySet(), this::unwrap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final V put(K key, V value) {
        return map.put(wrap(key), value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void putAll(Map<? extends K, ? extends V> m) {
        // Goes through put so every key is wrapped.
        for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final V remove(Object key) {
        return map.remove(wrap(key));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int size() {
        return map.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Collection<V> values() {
        return map.values();
    }

    private Entry<K, V> unwrap(final Entry<NFMap<K, V>.Key, V> entry) {
        return new Entry<K, V>() {
            @Override
            public K getKey() {
                return unwrap(entry.getKey());
            }

            @Override
            public V getValue() {
                return entry.getValue();
            }

            @Override
            public V setValue(V value) {
                // Writes through to the backing entry, changing the stored value.
                return entry.setValue(value);
            }
        };
    }

    private K unwrap(NFMap<K, V>.Key key) {
        return key != null ? key.wrappedKey : null;
    }

    @SuppressWarnings("unchecked")
    private NFMap<K, V>.Key wrap(Object object) {
        return new Key((K) object);
    }
}

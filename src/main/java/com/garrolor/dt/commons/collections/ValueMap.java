package com.garrolor.dt.commons.collections;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Transient;

/**
 * This class provides a map with abstracted storage objects which have a comprehensible {@link equals} behavior.
 */
public class ValueMap<K, V> {

    /**
     * Abstracted retrieval behavior for keys, which should be used to map the stored objects.
     */
    public interface KeyProvider<K, V> {
        /**
         * Returns the key which should be used to map the {@link ve}.
         * 
         * @param ve containing the key.
         */
        public K key(V ve);
    }

    /**
     * Defines the behavior if two stored objects to be stored get mapped to the same key.
     */
    public enum DuplicateKeyPolicy {
        ERROR,
        IGNORE,
        WARN
    }

    /**
     * This ValueMap variant is used for persisted entities and keys its stored values through
     * KeyProvider.
     */
    private static final long serialVersionUID = 1L;

    private final DuplicateKeyPolicy duplicateKeyPolicy;

    private final KeyProvider<K, V> keyProvider;

    /**
     * Created lazily by doGetValueMap. It can also be replaced, or set to null, through
     * doSetValueMap.
     */
    private Map<K, V> valueMap;

    /**
     * Creates a new {@link ValueMap} which uses the given KeyProvider to retrieve the key for storing values and has the given {@link DuplicateKeyPolicy}.
     * 
     * @param keyProvider
     *            used to retrieve the key of each stored value.
     * @param duplicateKeyPolicy
     *            applied when a value gets mapped to an already contained key.
     * @throws NullPointerException
     *             if {@link keyProvider} is {@code null}.
     */
    protected ValueMap(KeyProvider<K, V> keyProvider, DuplicateKeyPolicy duplicateKeyPolicy)
                    throws NullPointerException {
        Verify.notNull("keyProvider", keyProvider);
        this.keyProvider = keyProvider;
        this.duplicateKeyPolicy = duplicateKeyPolicy;
    }

    /**
     * @param key
     *            searching.
     * @return {@code true} if there is such a key.
     * @throws NullPointerException
     *             if {@link key} is {@code null}.
     */
    public final boolean containsKey(K key) throws NullPointerException {
        Verify.notNull("key", key);
        return doGetValueMap().containsKey(key);
    }

    /**
     * @param value
     *            searching.
     * @return {@code true} if there is such a value.
     * @throws NullPointerException
     *             if {@link value} is {@code null}.
     */
    public final boolean containsValue(V value) throws NullPointerException {
        Verify.notNull("value", value);
        return doGetValueMap().containsValue(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass never equals its parent type.
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        ValueMap<?, ?> other = (ValueMap<?, ?>) obj;
        if (duplicateKeyPolicy == null) {
            if (other.duplicateKeyPolicy != null) {
                return false;
            }
        } else if (!(duplicateKeyPolicy.equals(other.duplicateKeyPolicy))) {
            return false;
        }
        if (keyProvider == null) {
            if (other.keyProvider != null) {
                return false;
            }
        } else if (!(keyProvider.equals(other.keyProvider))) {
            return false;
        }
        // Compares the field directly, not doGetValueMap(), so this and hashCode use the same
        // state.
        if (valueMap == null) {
            if (other.valueMap != null) {
                return false;
            }
        } else if (!(valueMap.equals(other.valueMap))) {
            return false;
        }
        return true;
    }

    /**
     * @param key identifying the {@link V}ue to return.
     * @return the {@link V}ue to the given {@link key}.
     * @throws NullPointerException
     *             if {@link key} is {@code null}.
     */
    @Transient
    public final V get(K key) throws NullPointerException {
        Verify.notNull("key", key);
        return doGetValueMap().get(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((duplicateKeyPolicy == null) ? 0 : duplicateKeyPolicy.hashCode());
        result = prime * result + ((keyProvider == null) ? 0 : keyProvider.hashCode());
        result = prime * result + ((valueMap == null) ? 0 : valueMap.hashCode());
        return result;
    }

    @Transient
    public final boolean isEmpty() {
        return doGetValueMap().isEmpty();
    }

    /**
     * @return all keys stored in this {@link ValueMap}.
     */
    public final Set<K> keySet() {
        return Collections.unmodifiableSet(doGetValueMap().keySet());
    }

    /**
     * Stores the given {@link value} in a map with the key provided by the used {@link KeyProvider}.
     * 
     * @param value
     *            which will be stored.
     * @return the previous {@link value} associated with key, or {@code null} if there was no mapping for key.
     * @throws NullPointerException
     *             if {@link value} is {@code null}.
     * @throws IllegalArgumentException
     *             if the key of {@link value} already exists and the {@link DuplicateKeyPolicy} is ERROR.
     */
    public final V put(V value) throws NullPointerException, IllegalArgumentException {
        Verify.notNull("value", value);
        K key = keyProvider.key(value);
        // The provider may not return a null key.
        Verify.notNull("key", key);

        if (containsKey(key)) {
            switch (getDuplicateKeyPolicy()) {
                // ERROR rejects the value before onPut and before the map changes.
                case ERROR:
                    throw new IllegalArgumentException(
                                    "ValueMap " + System.identityHashCode(this) + " already contains key " + key);
                // IGNORE and WARN differ only in logging. In both cases the new value replaces the
                // old one.
                case IGNORE:
                    break;
                case WARN:
                    LogHelper.warn(getDuplicateKeyPolicy(), "ValueMap " + System.identityHashCode(this)
                                    + " already contains key " + key + ". Mapping will be overridden.");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown DuplicateKeyPolicy: " + getDuplicateKeyPolicy());
            }
        }
        // The hook runs before the store, so it still sees the old mapping. If it throws, nothing
        // is stored.
        onPut(key, value);
        return doGetValueMap().put(key, value);
    }

    /**
     * Stores contents of given collection.
     * 
     * @see {@linkplain #put(Object)}
     */
    public final void putAll(Collection<V> values) throws NullPointerException, IllegalArgumentException {
        Verify.notNull("values", values);
        // Stops at the first failure. Values stored before it stay stored.
        for (V value : values) {
            put(value);
        }
    }

    /**
     * Stores contents of given {@link ValueMap}.
     * 
     * @param valueMapToPut
     *            containing the values to store.
     * @throws NullPointerException
     *             if {@link valueMapToPut}
     *             is {@code null}.
     */
    public final void putAll(ValueMap<K, V> valueMapToPut) throws NullPointerException, IllegalArgumentException {
        Verify.notNull("valueMap", valueMapToPut);
        // Copies entries directly, bypassing KeyProvider, DuplicateKeyPolicy and onPut.
        doGetValueMap().putAll(valueMapToPut.doGetValueMap());
    }

    public final int size() {
        return doGetValueMap().size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("ValueMap[\n");
        // The order follows the HashMap and is unspecified.
        for (V value : values()) {
            sb.append("   " + value + "\n");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * @param other
     *            that should be compared with the state of this {@link ValueMap}.
     * @return {@code true} if each value stored in this {@link ValueMap} has a {@link V}alue stored in the given {@link other} {@link ValueMap}.
     * @param excludedValues
     *            will not be taken into account by this method.
     */
    public final boolean valueEquals(ValueMap<K, V> other, K... excludedValues) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!getClass().equals(other.getClass())) {
            return false;
        }
        // Sizes include excluded keys. Maps that differ only in the count of excluded keys are
        // still unequal.
        if (size() != other.size()) {
            return false;
        }
        Set<K> keySet = new HashSet<K>(valueMap.keySet());
        // Excluded keys are removed from this copy only, so the stored keys are untouched.
        keySet.removeAll(Arrays.asList(excludedValues));
        for (K key : keySet) {
            if (!other.containsKey(key)) {
                return false;
            }
            if (!get(key).equals(other.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return all values.
     */
    public final Collection<V> values() {
        // This is a live, read-only view. Changes to the map show through it.
        return Collections.unmodifiableCollection(doGetValueMap().values());
    }

    /**
     * Should be used by the {@link put} methods to notify that a new value has been added.
     * 
     * @param key
     *            the key to the added value.
     * @param value
     *            just added.
     */
    protected void onPut(K key, V value) {
        // do nothing, just an override spot
    }

    protected final void doClear() {
        doGetValueMap().clear();
    }

    @Transient
    protected final Map<K, V> doGetValueMap() {
        if (valueMap == null) {
            valueMap = new HashMap<K, V>();
        }
        return valueMap;
    }

    /**
     * Removes the {@link V}alue associated with the given {@link key}.
     * 
     * @throws NullPointerException
     *             if {@link key} is {@code null}.
     */
    protected final V doRemove(K key) throws NullPointerException {
        Verify.notNull("key", key);
        return doGetValueMap().remove(key);
    }

    protected final void doSetValueMap(Map<K, V> valueMapToSet) {
        valueMap = valueMapToSet;
    }

    /**
     * @return used {@link DuplicateKeyPolicy}.
     */
    @Transient
    protected final DuplicateKeyPolicy getDuplicateKeyPolicy() {
        return duplicateKeyPolicy;
    }
}

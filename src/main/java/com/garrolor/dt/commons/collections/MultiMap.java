package com.garrolor.dt.commons.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Defines a key-collection-value pair. I.e. a key maps to a sub-collection of
 * values. <br>
 * For example for strings: a MultiMap can contain {1->[a,b,c]} instead of
 * {1->a}
 */
public interface MultiMap<KEY, VALUE, COLLECTION extends Collection<VALUE>> {

    /**
     * Adds the value to the collection that is associated with the key.
     * 
     * @param key the key
     * @param value to associate
     */
    void add(KEY key, VALUE value);

    /**
     * Adds the values to the collection that is associated with the key.
     * 
     * @param key the key
     * @param values to associate
     */
    void addAll(KEY key, Collection<VALUE> values);

    /**
     * Adds all values of a {@link MultiMap} to the collections of this
     * {@link MultiMap}.
     * 
     * @param multiMap to add
     */
    void addAll(MultiMap<KEY, VALUE, ?> multiMap);

    /**
     * Removes all pairs.
     */
    void clear();

    /**
     * @param key the key
     * @param value the value
     * @return true if this key-value pair exists
     */
    boolean contains(KEY key, VALUE value);

    /**
     * @return a flat view ({@link Map.Entry} list) of all entries (key - value
     *         pairs) in this multi-map.
     */
    Collection<Map.Entry<KEY, VALUE>> entries();

    /**
     * @return a {@link Set} view of all {@link Map.Entry}s of this multi-map
     */
    Set<Map.Entry<KEY, COLLECTION>> entrySet();

    /**
     * @param key for which the collection of values is returned. This returns
     *            the collection of all values to this key. <br>
     *            Example: the method returns ([a,b,c]) for key '1' in the
     *            mapping {1->[a,b,c]}.
     * @return the collection of values associated with the key
     */
    COLLECTION getValues(KEY key);

    /**
     * @return all keys that are mapped to a value
     */
    Set<KEY> keySet();

    /**
     * Removes the value from the collection that is associated with the key.
     * 
     * @param key the key
     * @param value the value to remove
     */
    void remove(KEY key, VALUE value);

    /**
     * @return all values in the multi-map
     */
    Collection<VALUE> values();

}

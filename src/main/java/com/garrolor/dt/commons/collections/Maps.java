package com.garrolor.dt.commons.collections;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Utility class for {@link Map}s.
 */
public final class Maps {

    private Maps() {
        // do nothing
    }

    /**
     * Returns the key to the given value from the given {@link Map}.
     * 
     * @param map in which the key to the value should be looked for.
     * @param value of which the key should be found.
     * @return the first key that is associated with the value. <code>null</code>
     *         if there's no such key.
     */
    public static <KEY, VALUE> KEY getKey(Map<KEY, VALUE> map, VALUE value) {
        // A null value is never searched for, so a key mapped to null is not found.
        if (value == null) {
            return null;
        }

        // The first match in the map's iteration order wins. For unordered maps that order is
        // unspecified.
        for (final Map.Entry<KEY, VALUE> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the value associated with the given key.
     * 
     * <p> If the map doesn't contain the key, the creator 
     * will be used as a fallback and the (key, value) it yields, even {@code null}, 
     * will be added to the map.
     * 
     * @param map in which the value associated with the key should be looked 
     * for and into which the value provided by the creator
     * should be added
     * @param key that is associated with the value that should be returned.
     * @param creator that will be used to generate a value if the map doesn't contain the key
     * 
     * @return the value associated with the key.
     */
    public static <KEY, VALUE> VALUE getOrCreate(Map<KEY, VALUE> map, KEY key, Function<KEY, VALUE> creator) {

        // containsKey is used rather than a null check, so a stored null is returned without
        // calling the creator again.
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            VALUE value = creator.apply(key);
            map.put(key, value);
            return value;
        }
    }

    /**
     * Returns the value associated with the given key.
     * 
     * <p> If the map doesn't contain the key, the creator 
     * will be used as a fallback and the (key, value) it yields, even {@code null}, 
     * will be added to the map.
     * 
     * @param map in which the value associated with the key should be looked 
     * for and into which the value provided by the creator
     * should be added
     * @param key that is associated with the value that should be returned.
     * @param creator that will be used to generate a value if the map doesn't contain the key
     * 
     * @return the value associated with the key.
     */
    public static <KEY, VALUE> VALUE getOrCreate(Map<KEY, VALUE> map, KEY key, Supplier<VALUE> creator) {
        // Adapts the Supplier to the Function overload. The key is ignored.
        return getOrCreate(map, key, k -> {
            return creator.get();
        });
    }

    /**
     * Removes a value from a map.
     * 
     * @param map from which a value should be removed.
     * @param value which should be removed.
     * @return the key which was previously mapped to value.
     */
    public static <KEY, VALUE> KEY removeValue(Map<KEY, VALUE> map, VALUE value) {
        KEY key = getKey(map, value);
        // A null key means "not found" here, so an entry stored under a null key is never removed.
        if (key != null) {
            map.remove(key);
        }

        return key;

    }
}

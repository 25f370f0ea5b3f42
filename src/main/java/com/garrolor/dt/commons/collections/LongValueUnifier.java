package com.garrolor.dt.commons.collections;

import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class LongValueUnifier {

    private LongValueUnifier() {
        // do nothing
    }

    /**
     * Generates a {@link SortedMap} with unique double values
     * as key. The keys will be generated from the {@link Long}s of the keys-list.
     * 
     * @param keys The longs of this list will be used as keys in the result-Map.
     * If there are longs (keys) that occure more than once, they will be "unified", so that
     * each one is higher than its predecessor and smaller than the next whole number.
     * <p>For example if the keys-list contains (1, 2, 2, 2, 3), the resulting double-keys
     * will be (1.0, 2.0, 2.333.., 2.666.., 3.0), and will be mapped to the values of the lists in
     * exactly the same order.</p>
     * @param values will be mapped according to the keys-list. 
     * @return {@link SortedMap} with unique {@link Double} as keys mapped to the given values.
     * @throws IllegalArgumentException if sizes of keys-list and values-list doesn't match
     * @throws NullPointerException if keys-list or values-list is {@code null}, or keys-list contains {@code null}
     */
    public static <T> SortedMap<Double, T> unify(List<Long> keys, List<T> values)
                    throws IllegalArgumentException, NullPointerException {
        // Both lists are checked before any work, so a bad call leaves nothing half-built.
        Verify.notNull("keys", keys);
        Verify.notNull("values", values);
        if (keys.size() != values.size()) {
            throw new IllegalArgumentException("key-list must have the same lenght as the values list");
        }

        SortedMap<Double, T> result = new TreeMap<>();

        // Grouping keeps the input order inside each key and sorts the distinct keys, so equal
        // keys keep their order in the result.
        Map<Long, List<T>> groupedMap = createGroupedMap(keys, values);
        for (Map.Entry<Long, List<T>> entry : groupedMap.entrySet()) {
            // This is a double, so the division below is fractional and not integer division.
            double index = 0;
            List<T> groupedValues = entry.getValue();
            for (T value : groupedValues) {
                // The i-th of n values with the same key gets key + i/n. Three values at 2 give
                // 2.0, 2.333.., 2.666.., always below 3.0.
                Double adaptedKey = entry.getKey() + index++ / groupedValues.size();
                assert !result.containsKey(adaptedKey) : "expected unique key";
                result.put(adaptedKey, value);
            }
        }
        return result;
    }

    /**
     * A null key fails here, because the TreeMap compares it by natural ordering. Values may be
     * null.
     */
    protected static <T> SortedMap<Long, List<T>> createGroupedMap(List<Long> keys, List<T> values) {
        SortedMap<Long, List<T>> groupMap = new TreeMap<>();
        for (int i = 0; i < keys.size(); i++) {
            if (!groupMap.containsKey(keys.get(i))) {
                groupMap.put(keys.get(i), new ArrayList<T>());
            }
            groupMap.get(keys.get(i)).add(values.get(i));
        }
        return groupMap;
    }
}

/*
 * A multimap with a HashMap from key to value set, a new HashSet for each key's values, and the
 * immutable Collections.emptySet as its empty collection.
 */
package com.garrolor.dt.commons.collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HashSetMultiHashMap<KEY, VALUE> extends AbstractMultiMap<KEY, VALUE, Set<VALUE>> {
    @Override
    protected final Map<KEY, Set<VALUE>> createBackingMap() {
        return new HashMap<>();
    }

    @Override
    protected final Set<VALUE> createEmptyCollection() {
        return Collections.emptySet();
    }

    @Override
    protected final Set<VALUE> createValueCollection() {
        return new HashSet<>();
    }
}

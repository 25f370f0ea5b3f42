/*
 * A multimap with a HashMap from key to a LinkedList of values, which keeps duplicates and
 * insertion order within each key. Every createEmptyCollection call returns the same
 * defaultForNull instance. That list is mutable, and the no-argument constructor creates it as a
 * new empty LinkedList.
 */
package com.garrolor.dt.commons.collections;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LinkedListMultiHashMap<KEY, VALUE> extends AbstractMultiMap<KEY, VALUE, LinkedList<VALUE>> {
    /**
     * A single instance handed out by every createEmptyCollection call, not a fresh list each
     * time.
     */
    private final LinkedList<VALUE> defaultForNull;

    public LinkedListMultiHashMap() {
        this(new LinkedList<>());
    }

    public LinkedListMultiHashMap(LinkedList<VALUE> defaultForNull) {
        this.defaultForNull = defaultForNull;
    }

    @Override
    protected final Map<KEY, LinkedList<VALUE>> createBackingMap() {
        return new HashMap<>();
    }

    @Override
    protected final LinkedList<VALUE> createEmptyCollection() {
        return defaultForNull;
    }

    @Override
    protected final LinkedList<VALUE> createValueCollection() {
        return new LinkedList<>();
    }
}

/*
 * Same value handling as LinkedListMultiHashMap, but keys are kept in a LinkedHashMap, so its
 * iteration follows key insertion order. The one defaultForNull list is returned by every
 * createEmptyCollection call.
 */
package com.garrolor.dt.commons.collections;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class LinkedMultiMap<KEY, VALUE> extends AbstractMultiMap<KEY, VALUE, LinkedList<VALUE>> {
    /**
     * A single mutable list shared by every createEmptyCollection call.
     */
    private final LinkedList<VALUE> defaultForNull;

    public LinkedMultiMap() {
        this(new LinkedList<>());
    }

    public LinkedMultiMap(LinkedList<VALUE> defaultForNull) {
        this.defaultForNull = defaultForNull;
    }

    @Override
    protected final Map<KEY, LinkedList<VALUE>> createBackingMap() {
        return new LinkedHashMap<>();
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

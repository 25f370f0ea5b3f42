package com.garrolor.dt.commons.collections;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class for {@link Set}s.
 */
public final class Sets {

    private Sets() {
        // private constructor
    }

    /**
     * Concurrent implementation backed by {@link ConcurrentHashMap}.
     * @return new set
     */
    public static <E> Set<E> createConcurrentHashSet() {
        // ConcurrentHashMap rejects null, so this set cannot hold null elements.
        return Collections.newSetFromMap(new ConcurrentHashMap<E, Boolean>());
    }

    /**
     * Identity implementation backed by {@link IdentityHashMap}.
     * @return new set
     */
    public static <E> Set<E> createIdentityHashSet() {
        // Elements are compared with == rather than equals.
        return Collections.newSetFromMap(new IdentityHashMap<E, Boolean>());
    }

    /**
     * Weak implementation backed by {@link WeakHashMap}.
     * @return new set
     */
    public static <E> Set<E> createWeakSet() {
        // An element disappears once nothing else strongly references it.
        return Collections.newSetFromMap(new WeakHashMap<E, Boolean>());
    }

}

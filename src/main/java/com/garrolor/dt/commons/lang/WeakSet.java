/*
 * Gives a weak-reference set the ordinary Set interface: each of the five overridden methods
 * forwards to the set from Sets.createWeakSet, and AbstractSet builds equals, hashCode and
 * removeAll on top of them.
 */
package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.collections.Sets;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that holds its elements weakly: an element disappears once nothing else strongly references
 * it. Backed by {@link Sets#createWeakSet()}.
 */
public class WeakSet<E> extends AbstractSet<E> {

    /**
     * Created per instance and never exposed, so all access goes through the forwarding methods.
     */
    private final Set<E> elements = Sets.createWeakSet();

    @Override
    public boolean add(final E e) {
        return elements.add(e);
    }

    @Override
    public boolean contains(final Object o) {
        return elements.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public boolean remove(final Object o) {
        return elements.remove(o);
    }

    @Override
    public int size() {
        return elements.size();
    }
}

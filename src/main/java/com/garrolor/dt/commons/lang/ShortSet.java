/*
 * Holds distinct short values behind int-taking methods: each argument is narrowed to short by a
 * cast before it is stored or looked up, so add, contains and intersects all compare only the low
 * 16 bits of their ints.
 */
package com.garrolor.dt.commons.lang;

import java.util.HashSet;
import java.util.Set;

/**
 * Set of short values; the int arguments are narrowed to short.
 */
public class ShortSet {

    private final Set<Short> set = new HashSet<Short>();

    /**
     * Every call returns a new empty instance.
     */
    public static ShortSet emptySet() {
        return new ShortSet();
    }

    public ShortSet(final int... values) {
        add(values);
    }

    public final boolean add(final int... values) {
        boolean changed = false;
        for (final int v : values) {
            // The |= keeps the result true once any value was new; for example add(1, 65537)
            // returns true for 1, then 65537 narrows to 1 and adds nothing.
            changed |= set.add((short)v);
        }
        return changed;
    }

    /**
     * All keys must be present, so an empty key list returns true.
     */
    public final boolean contains(final int... keys) {
        for (final int id : keys) {
            if (!set.contains((short)id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ShortSet other = (ShortSet)obj;
        if (set == null) {
            if (other.set != null)
                return false;
        } else if (!set.equals(other.set))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((set == null) ? 0 : set.hashCode());
        return result;
    }

    /**
     * At least one key must be present, so an empty key list returns false.
     */
    public final boolean intersects(final int... keys) {
        for (final int id : keys) {
            if (set.contains((short)id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return set.toString();
    }
}

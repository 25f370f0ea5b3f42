/*
 * An iterator over the integers from index to last, both inclusive: (3, 5) yields 3, 4, 5, and a
 * start past last yields nothing. Removal is unsupported.
 */
package com.garrolor.dt.commons.collections;

import java.util.Iterator;

class RangeIterator implements Iterator<Integer> {
    private int index;

    private final int last;

    RangeIterator(final int index, final int last) {
        this.last = last;
        this.index = index;
    }

    @Override
    public boolean hasNext() {
        if (index <= last) {
            return true;
        }

        return false;
    }

    @Override
    public Integer next() {
        final int value = index;

        index++;

        return value;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}

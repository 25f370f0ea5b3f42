/*
 * Wraps an iterator and passes each element through CollectionHelper.convert on next(); a null
 * element or a converter that throws yields null. hasNext and remove delegate to the wrapped
 * iterator.
 */
package com.garrolor.dt.commons.collections;

import com.garrolor.dt.commons.lang.Converter;

import java.util.Iterator;

class EntryValueIterator implements Iterator {
    private final Iterator backIterator;
    private final Converter converter;

    EntryValueIterator(final Iterator iterator, final Converter converter) {
        backIterator = iterator;
        this.converter = converter;
    }

    @Override
    public boolean hasNext() {
        return backIterator.hasNext();
    }

    @Override
    public Object next() {
        return CollectionHelper.convert(converter, backIterator.next());
    }

    @Override
    public void remove() {
        backIterator.remove();
    }
}

/*
 * Wraps an iterator and converts each element on next() through CollectionHelper.convert, so null
 * elements and conversion failures come back as null. hasNext and remove go straight to the
 * wrapped iterator.
 */
package com.garrolor.dt.commons.collections;

import com.garrolor.dt.commons.lang.Converter;

import java.util.Iterator;

class ConvertingIterator implements Iterator {
    private final Iterator backIterator;
    private final Converter converter;

    ConvertingIterator(final Iterator iterator, final Converter converter) {
        this.backIterator = iterator;
        this.converter = converter;
    }

    @Override
    public boolean hasNext() {
        return backIterator.hasNext();
    }

    @Override
    public Object next(){
        return CollectionHelper.convert(converter , backIterator.next());
    }

    @Override
    public void remove() {
        backIterator.remove();
    }
    
}

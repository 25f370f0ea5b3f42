/*
 * A raw-typed Map view over another map. Keys, size, emptiness, clear and remove go straight to
 * the wrapped map. Values are converted with valueConverter and entries with the caller-supplied
 * entryConverter through CollectionHelper on every access, so null values and failed conversions
 * read as null. put and putAll throw.
 */
package com.garrolor.dt.commons.collections;

import com.garrolor.dt.commons.lang.Converter;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class ConvertedMap implements Map {
    private final Map map;
    private final Converter valueConverter;
    private final Converter entryConverter;

    ConvertedMap(final Map map, final Converter valueConverter, final Converter entryConverter) {
        this.map = map;
        this.valueConverter = valueConverter;
        this.entryConverter = entryConverter;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(final Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(final Object value) {
        // Converts each value of the wrapped map before comparing, so the check is a linear scan.
        return values().contains(value);
    }

    @Override
    public Object get(final Object key) {
        return CollectionHelper.convert(valueConverter, map.get(key));
    }

    @Override
    public Object put(final Object key, final Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(final Object key) {
        return CollectionHelper.convert(valueConverter, map.remove(key));
    }

    @Override
    public void putAll(final Map m) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set keySet() {
        return map.keySet();
    }

    @Override
    public Collection values() {
        return CollectionHelper.view(map.values(), valueConverter);
    }

    @Override
    public Set entrySet() {
        return CollectionHelper.viewSet(map.entrySet(), entryConverter);
    }
}

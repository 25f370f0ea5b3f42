/*
 * Maps each key to a collection of values, with subclasses supplying the backing map and the
 * collection kinds through three factory methods. The backing map is created only when the first
 * value is written, and a null map stands for an empty multimap, so every reader checks for null
 * first. Writes go through getAndCreate, which makes the map and the key's collection on demand,
 * while readers fall back to createEmptyCollection for keys that hold nothing.
 */
package com.garrolor.dt.commons.collections;

import com.garrolor.dt.commons.lang.Converter;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMultiMap<KEY, VALUE, COLLECTION extends Collection<VALUE>> implements
		MultiMap<KEY, VALUE, COLLECTION> {

	/**
	 * Null until the first write and again after clear.
	 */
	private Map<KEY, COLLECTION> map;

	protected AbstractMultiMap() {
	}

	@Override
	public final void add(final KEY key, final VALUE value) {
		getAndCreate(key).add(value);
	}

	@Override
	public final void addAll(final KEY key, final Collection<VALUE> values) {
		getAndCreate(key).addAll(values);
	}

	@Override
	public final void addAll(final MultiMap<KEY, VALUE, ?> m) {
		for (final KEY key : m.keySet()) {
			getAndCreate(key).addAll(m.getValues(key));
		}
	}

	@Override
	public final void clear() {
		// Drops the whole map instead of emptying it; the next write builds a fresh one through
		// createBackingMap.
		map = null;
	}

	@Override
	public final boolean contains(final KEY key, final VALUE value) {
		// A missing key is checked against the collection from getValues, so it answers false
		// instead of failing on null.
		return getValues(key).contains(value);
	}

	@Override
	public final Collection<Map.Entry<KEY, VALUE>> entries() {
		// Pairs each value with its key in a read-only entry per key, then joins the per-key
		// collections into one through CollectionHelper.
		return CollectionHelper.union(CollectionHelper.view(this.entrySet(),
				new Converter<Map.Entry<KEY, COLLECTION>, Collection<Map.Entry<KEY, VALUE>>>() {
					@Override
					public Collection<Map.Entry<KEY, VALUE>> convert(final Map.Entry<KEY, COLLECTION> value) {
						if (value == null) {
							return Collections.emptyList();
						}
						final KEY key = value.getKey();
						return CollectionHelper.view(value.getValue(), new Converter<VALUE, Map.Entry<KEY, VALUE>>() {
							@Override
							public Map.Entry<KEY, VALUE> convert(final VALUE originalValue) {
								return new Map.Entry<KEY, VALUE>() {
									@Override
									public KEY getKey() {
										return key;
									}

									@Override
									public VALUE getValue() {
										return originalValue;
									}

									@Override
									public VALUE setValue(VALUE v) {
										throw new UnsupportedOperationException();
									}
								};
							}
						});
					}
				}));
	}

	@Override
	public final Set<Map.Entry<KEY, COLLECTION>> entrySet() {
		if (map == null) {
			return Collections.emptySet();
		}
		return map.entrySet();
	}

	@Override
	public final COLLECTION getValues(final KEY key) {
		if (map == null) {
			// This collection is not put into the map here, so values must be added through add or
			// addAll to be kept.
			return createEmptyCollection();
		}
		final COLLECTION values = map.get(key);
		if (values == null) {
			return createEmptyCollection();
		}
		return values;
	}

	@Override
	public final Set<KEY> keySet() {
		if (map == null) {
			return Collections.emptySet();
		}
		return map.keySet();
	}

	@Override
	public final void remove(final KEY key, final VALUE value) {
		if (map == null) {
			return;
		}
		final COLLECTION collection = map.get(key);
		if (collection == null) {
			return;
		}
		// A key whose collection becomes empty through removal is dropped from keySet; removing a
		// value that is not there leaves the key in place.
		if (collection.remove(value)) {
			if (collection.isEmpty()) {
				map.remove(key);
			}
		}
	}

	@Override
	public String toString() {
		if (map == null) {
			return Collections.emptyMap().toString();
		}
		return map.toString();
	}

	@Override
	public final Collection<VALUE> values() {
		if (map == null) {
			return Collections.emptyList();
		}
		return CollectionHelper.union(map.values());
	}

	protected abstract Map<KEY, COLLECTION> createBackingMap();

	protected abstract COLLECTION createEmptyCollection();

	protected abstract COLLECTION createValueCollection();

	/**
	 * Example: add("a", 1) on a fresh multimap creates the map, stores a new collection under "a",
	 * then adds 1 to that stored collection.
	 */
	private COLLECTION getAndCreate(final KEY key) {
		if (map == null) {
			map = createBackingMap();
		}
		COLLECTION collection = map.get(key);
		if (collection == null) {
			collection = createValueCollection();
			map.put(key, collection);
		}
		return collection;
	}
}

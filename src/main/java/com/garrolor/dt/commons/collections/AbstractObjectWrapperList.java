/*
 * Presents a list of originals as a list of wrappers, building each wrapper on first access by
 * index through createObjectWrapper and returning that same wrapper on later calls.
 */
package com.garrolor.dt.commons.collections;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractObjectWrapperList<ORIGINAL, WRAPPED> extends AbstractList<WRAPPED> {

	private final List<ORIGINAL> list;
	private final Map<Integer, WRAPPED> cache = new HashMap<Integer, WRAPPED>();

	protected AbstractObjectWrapperList(final List<ORIGINAL> list) {
		this.list = list;
	}

	@Override
	public final int size() {
		return list.size();
	}

	@Override
	public final WRAPPED get(int index) {
		if (!cache.containsKey(index)) {
			// An out-of-range index makes list.get throw before anything is cached.
			cache.put(index, createObjectWrapper(list.get(index), index));
		}
		return cache.get(index);
	}

	protected abstract WRAPPED createObjectWrapper(ORIGINAL original, int index);
}

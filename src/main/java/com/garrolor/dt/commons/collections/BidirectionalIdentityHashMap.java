/*
 * An identity map with a reverse lookup: getKey finds a value by reference with a linear scan, and
 * put first removes any other non-null key that already holds the same value object, logging a
 * warning.
 */
package com.garrolor.dt.commons.collections;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.IdentityHashMap;
import java.util.Map;

public class BidirectionalIdentityHashMap<KEY, VALUE> extends IdentityHashMap<KEY, VALUE> implements
		BidirectionalMap<KEY, VALUE> {

	/**
	 * Serial version UID for this class.
	 */
	private static final long serialVersionUID = 1L;

	public BidirectionalIdentityHashMap() {
		super();
	}

	public BidirectionalIdentityHashMap(int expectedMaxSize) {
		super(expectedMaxSize);
	}

	public BidirectionalIdentityHashMap(Map<? extends KEY, ? extends VALUE> m) {
		super(m);
	}

	@Override
	public final KEY getKey(final VALUE value) {
		for (final Map.Entry<KEY, VALUE> entry : entrySet()) {
			final VALUE val = entry.getValue();
			if (val == value) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public final VALUE put(final KEY key, final VALUE value) {
		// Example: put(a, v) then put(b, v) removes a and leaves b mapped to v.
		final KEY oldKey = getKey(value);
		if (oldKey != null && oldKey != key) {
			LogHelper.warn(this, "There's already a reverse mapping for value '%s' to key '%s' which will be removed",
					value, oldKey);
			remove(oldKey);
		}
		return super.put(key, value);
	}

}

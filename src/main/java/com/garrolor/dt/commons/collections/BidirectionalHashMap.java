/*
 * A hash map whose getKey scans all entries and returns the key of the first value equal to the
 * given one, or null.
 */
package com.garrolor.dt.commons.collections;

import java.util.HashMap;
import java.util.Map;

public class BidirectionalHashMap<KEY, VALUE> extends HashMap<KEY, VALUE> implements BidirectionalMap<KEY, VALUE> {
	/**
	 * Serial version UID for this class.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public final KEY getKey(final VALUE value) {
		for (final Map.Entry<KEY, VALUE> entry : entrySet()) {
			final VALUE val = entry.getValue();
			// Null values never match, so getKey(null) returns null.
			if (val != null && val.equals(value)) {
				return entry.getKey();
			}
		}
		return null;
	}

}

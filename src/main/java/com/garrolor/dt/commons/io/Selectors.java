/*
 * Helpers for selectors. Listing available elements turns a null selector or an IOException into
 * an empty list, and constant builds a read-only single-element Select.
 */
package com.garrolor.dt.commons.io;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public final class Selectors {

	private Selectors() {
		// No constructor for utility class
	}

	public static <T, C> Collection<T> availableElements(Selector<T, C> selector, C context) {
		if (null == selector) {
			return Collections.emptyList();
		}
		try {
			// An IOException is swallowed and answered with an empty list, the same as a null
			// selector.
			return selector.getAvailableElements(context);
		} catch (IOException e) {
			return Collections.emptyList();
		}
	}

	public static <V> Selector.Select<V> constant(final V value) {
		// The writer ignores every value, so reads always give the constant.
		return Selector.of(nullContext -> value, (context, newValue) -> {
		}, Collections.singleton(value));
	}

	public static <T> Collection<T> getAvailableElements(Selector<T, Void> selector) {
		return availableElements(selector, null);
	}
}

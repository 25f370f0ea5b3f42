/*
 * Static factories for Filter: a shared accept-all filter, left-to-right short-circuit AND and OR
 * combinators over varargs, and an instance-of filter.
 */
package com.garrolor.dt.commons.lang;

public final class Filters {
	/**
	 * Stateless, so one instance serves every element type through the unchecked casts below.
	 */
	private static final Filter<Object> ALWAYS_TRUE_FILTER = new Filter<Object>() {
		@Override
		public boolean accept(final Object e) {
			return true;
		}
	};

	private Filters() {
		// private and not necessary
	}

	@SuppressWarnings("unchecked")
	public static <T> Filter<T> acceptAllFilter() {
		return (Filter<T>) ALWAYS_TRUE_FILTER;
	}

	@SuppressWarnings("unchecked")
	public static <T> Filter<T> acceptAllFilter(final Class<T> type) {
		return (Filter<T>) ALWAYS_TRUE_FILTER;
	}

	public static <T> Filter<T> andFilter(
			final Filter<? super T>... filters) {
		return new Filter<T>() {
			@Override
			public boolean accept(final T e) {
				// With no filters this AND accepts everything, while the OR below rejects
				// everything.
				for (final Filter<? super T> filter : filters) {
					if (!filter.accept(e)) {
						return false;
					}
				}
				return true;
			}
		};
	}

	public static <T> Filter<T> orFilter(
			final Filter<? super T>... filters) {
		return new Filter<T>() {
			@Override
			public boolean accept(final T e) {
				for (final Filter<? super T> filter : filters) {
					if (filter.accept(e)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	public static <T> Filter<T> typeFilter(final Class<T> elementType,
			final Class<?> type) {
		return new Filter<T>() {
			@Override
			public boolean accept(final T comp) {
				// elementType only fixes T; null is never accepted because isInstance returns
				// false for it.
				return type.isInstance(comp);
			}
		};
	}
}

package com.garrolor.dt.commons.lang;

import java.util.Arrays;
import java.util.Collection;

/**
 * This class defines a Exclusion filter.
 * 
 * 
 * @param <E>
 *            , the generic type for elements
 */
public class ExclusionFilter<E> implements Filter<E> {

	private final Collection<E> exclusions;

	/**
	 * Creates a new <tt>Filter</tt> instance.
	 * 
	 * @param exclusions
	 *            , the <tt>Collection</tt> of elements which should be excluded
	 */
	public ExclusionFilter(final Collection<E> exclusions) {
		super();
		// Kept by reference, so later changes to the caller's collection change what is excluded.
		this.exclusions = exclusions;
	}

	/**
	 * Creates a new <tt>Filter</tt> instance.
	 * 
	 * @param exclusions
	 *            , the array with elements which should be excluded
	 */
	@SuppressWarnings("unchecked")
	public ExclusionFilter(final E... exclusions) {
		this(exclusions != null ? Arrays.asList(exclusions) : null);
	}

	@Override
	public boolean accept(final E elem) {
		// A null collection excludes nothing, the same as an empty one.
		if (this.exclusions == null) {
			return true;
		}
		return !this.exclusions.contains(elem);
	}
}

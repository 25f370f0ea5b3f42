package com.garrolor.dt.commons.lang;

import java.util.Arrays;
import java.util.Collection;

/**
 * This class defines a Inclusion filter.
 * 
 * 
 * @param <E>
 *            , the generic type for elements
 */
public class InclusionFilter<E> implements Filter<E> {

	private final Collection<E> inclusionCollection;

	/**
	 * Creates a new <tt>Filter</tt> instance.
	 * 
	 * @param inclusions
	 *            , the <tt>Collection</tt> of elements which should pass
	 */
	public InclusionFilter(final Collection<E> inclusions) {
		super();
		// Kept by reference, so later changes to the caller's collection change what passes.
		this.inclusionCollection = inclusions;
	}

	/**
	 * Creates a new <tt>Filter</tt> instance.
	 * 
	 * @param inclusions
	 *            , the array with elements which should pass
	 */
	@SuppressWarnings("unchecked")
	public InclusionFilter(final E... inclusions) {
		this(inclusions != null ? Arrays.asList(inclusions) : null);
	}

	@Override
	public final boolean accept(final E elem) {
		// A null collection accepts every element, whereas an empty collection accepts none.
		if (this.inclusionCollection == null) {
			return true;
		}
		return this.inclusionCollection.contains(elem);
	}
}

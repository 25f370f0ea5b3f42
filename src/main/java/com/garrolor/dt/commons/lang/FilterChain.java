package com.garrolor.dt.commons.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * This class defines the filter chain. Filters are executed in the order that
 * they appear in the filter collection. Filters can be removed or added from
 * the chain. A call to accept() for a filter chain results in the evaluation of
 * the filters until one of them rejects the element.
 * 
 * <pre>
 * 	Filter&lt;ElemType&gt; elemFilter1 = new Filter&lt;ElemType&gt;() {
 * 		&#064;Override
 * 		public boolean accept(ElemType elem) {
 * 			return false;
 *                }
 *        };
 * 
 * 	FilterChain&lt;ElemType&gt; filterChain = new FilterChain&lt;ElemType&gt;(elemFilter1);
 * 
 * 	Filter&lt;ElemType&gt; elemFilter2 = new Filter&lt;ElemType&gt;() {
 * 		&#064;Override
 * 		public boolean accept(ElemType elem) {
 * 			return true;
 *                }
 *      };
 * 
 * 	filterChain.add(elemFilter2);
 * 	ElemType elem = ..;
 * 	assertFalse(filterChain.accept(elem));
 * </pre>
 * 
 * 
 * @param <E>
 */
public class FilterChain<E> implements Filter<E> {
	private final Collection<Filter<E>> filterCollection;

	/**
	 * Creates an empty <tt>FilterChain</tt> instance.
	 */
	public FilterChain() {
		// The cast selects the Collection constructor; a bare null would be ambiguous with the
		// varargs constructor.
		this((Collection<Filter<E>>) null);
	}

	/**
	 * Creates a <tt>FilterChain</tt> instance with filters from specified
	 * collection.
	 * 
	 * @param filterCollection
	 *            , filters as <tt>Collection</tt>
	 */
	public FilterChain(final Collection<Filter<E>> filterCollection) {
		super();

		if (filterCollection != null) {
			// Copied, so later changes to the caller's collection do not affect the chain; add and
			// remove work on this copy.
			this.filterCollection = new ArrayList<Filter<E>>(filterCollection);
		} else {
			this.filterCollection = new ArrayList<Filter<E>>();
		}
	}

	/**
	 * Creates a <tt>FilterChain</tt> instance with filters from specified
	 * array.
	 * 
	 * @param filters
	 *            , filters as array
	 */
	@SuppressWarnings("unchecked")
	public FilterChain(final Filter<E>... filters) {
		// A null array gives an empty chain.
		this(filters != null ? Arrays.asList(filters) : null);
	}

	/**
	 * This method runs the filters of the chain in order.
	 * 
	 * @param elem
	 *            , element to test
	 * @return boolean, <tt>true</tt> all filters of the chain accept the
	 *         element<br/>
	 *         <tt>false</tt> else
	 */
	@Override
	public final boolean accept(final E elem) {
		// Stops at the first rejection, so later filters are not called. An empty chain accepts
		// every element.
		for (Filter<E> filter : this.filterCollection) {
			if (!filter.accept(elem)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Adds a <tt>Filter</tt> instance to the chain.
	 * 
	 * @param filter
	 *            , a filter instance
	 */
	public final void add(final Filter<E> filter) {
		this.filterCollection.add(filter);
	}

	/**
	 * Removes the first occurrence of the specified <tt>Filter</tt> instance
	 * from this chain, if it is present.
	 * 
	 * @param filter
	 *            , a filter instance
	 * @return boolean, <tt>true</tt> if the list contained the specified
	 *         element
	 */
	public final boolean remove(final Filter<E> filter) {
		// Matches by equals and removes only the first occurrence, so a filter added twice stays
		// in the chain once.
		return this.filterCollection.remove(filter);
	}
}

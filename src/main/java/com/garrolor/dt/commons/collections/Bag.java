package com.garrolor.dt.commons.collections;

import java.util.Collection;
import java.util.Set;

/**
 * A collection which stores a counter for each distinct element stored in it.
 * This means that a second (n-th) {@link #add(Object)} call on the same element
 * will only increase the counter and thus return still return the element once.
 * If the counter reaches zero the element will automatically be removed from
 * this collection.
 * 
 * @param <T>
 *            Type of collected objects
 */
public interface Bag<T> extends Collection<T> {

	/**
	 * Create an immutable set which will only contain the elements of this bag
	 * but only once disregarding the counter.
	 * 
	 * @return immutable set of elements
	 */
	Set<T> asSet();

	/**
	 * Read the counter value for an element.
	 * 
	 * @param object
	 *            element for which the counter should be read
	 * @return Value of the counter for the given element
	 */
	int getCount(T object);
}

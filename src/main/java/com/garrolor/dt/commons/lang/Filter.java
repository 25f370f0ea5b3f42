package com.garrolor.dt.commons.lang;

/**
 * This interface defines the general purpose filter interface.
 * 
 * 
 * @param <E>
 *            , element type
 */
public interface Filter<E> {

	/**
	 * Indicates whether or not a filter accepts a certain entity (accept returns
	 * <tt>true</tt>) or filters it (<tt>false</tt>).
	 * 
	 * @param elem
	 *            , element
	 * @return boolean, <tt>true</tt> the element is accepted, <tt>false</tt>
	 *         else
	 */
	boolean accept(E elem);
}

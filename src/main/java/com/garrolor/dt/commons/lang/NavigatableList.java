package com.garrolor.dt.commons.lang;

import java.util.List;

/**
 * A list that can retrieve {@link #navigatableIterator()}.
 * {@link NavigatableIterator} can access not only the next element but also all other elements.
 *
 * @param <E> Elements type contained in list
 */
public interface NavigatableList<E> extends List<E> {

	/**
	 * Returns the {@link NavigatableIterator} of the list
	 *
	 * @return Navigable list iterator
	 */
	NavigatableIterator<E> navigatableIterator();
}

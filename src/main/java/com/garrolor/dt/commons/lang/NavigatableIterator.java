package com.garrolor.dt.commons.lang;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * An iterator for bidirectional, non-cyclic traversal that can also access any element by index.
 *
 * @param <E>
 *            Element type
 */
public interface NavigatableIterator<E> {

	/**
	 * Get the cursor position.
	 * The position corresponding to element index 0 is cursor 0 like List
	 *
	 * @return cursor
	 */
	int cursor();

	/**
	 * Get the element at the specified position and move the cursor there.
	 *
	 * @param index
	 *            Index position to read
	 * @return An element corresponding to the corresponding index
	 * @throws IndexOutOfBoundsException
	 *             If the designated index is out of range
	 * @throws ConcurrentModificationException
	 *             If the list structure changes after the iterator is created
	 */
	E get(int index) throws IndexOutOfBoundsException, ConcurrentModificationException;

	/**
	 * Check if there is an element to forward access.
	 * An object corresponding to index of the nextIndex method exists
	 *
	 * @return {@code true} if there is a following element
	 */
	boolean hasNext();

	/**
	 * Check if there is an element to reverse access. An object corresponding to index of the previousIndex method exists
	 *
	 * @return {@code true} if there is an element in the front
	 */
	boolean hasPrevious();

	/**
	 * Get the next element.
	 * After executing next (), the cursor increases by 1. It is the same as calling get (nextIndex ())
	 * Unlike Iterator, there is no method corresponding to remove.
	 *
	 * @return The next element
	 * @throws NoSuchElementException
	 *             There is no such element after cursor
	 * @throws ConcurrentModificationException
	 *             If the list structure changed after creating the iterator
	 */
	E next() throws NoSuchElementException, ConcurrentModificationException;

	/**
	 * Get the index of the element to retrieve with next.
	 *
	 * @return The index of an element after the cursor
	 */
	int nextIndex();

	/**
	 * Gets the previous element. After executing previous (), the cursor decreases by one.
	 * It is the same as calling get (previousIndex ())
	 *
	 * @return The previous element
	 * @throws NoSuchElementException
	 *             There is no such element before the cursor
	 * @throws ConcurrentModificationException
	 *             If the list structure changed after creating the iterator
	 */
	E previous() throws NoSuchElementException, ConcurrentModificationException;

	/**
	 * Get the index of the element to retrieve with previous.
	 *
	 * @return The index of an element before the cursor
	 */
	int previousIndex();

	/**
	 * Get the total number of elements. It may be dynamic
	 *
	 * @return The number of elements
	 */
	int size();
}

package com.garrolor.dt.commons.lang;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class chains a collection of iterators.
 * 
 * <p>
 * Iterators can be given as arguments {@link #IteratorChain(Collection)} from
 * the constructor as an array or as a collection. After construction, this
 * collection is available using the method {@link #getIterators()}. The
 * collection can be changed afterwards (e.g. with {@link Collection#add(Object)
 * Collection.add(Object)}), but this may result in unpredictable iteration
 * results.
 * </p>
 * 
 * <p>
 * Calling {@link #hasNext()} between {@link #next()} and {@link #remove()} may
 * switch to the next chained iterator, so that {@link #remove()} is then
 * applied to that iterator.
 * </p>
 * 
 * 
 * @param <E>
 *            The type of the element to iterate.
 */
public class IteratorChain<E> implements Iterator<E> {

	/**
	 * The collection holding the iterators to be chained.
	 */
	private final Collection<Iterator<E>> iterators;

	/**
	 * The current iterator.
	 */
	private Iterator<E> currentIterator;

	/**
	 * The iterator over the chained iterators.
	 */
	private final Iterator<Iterator<E>> iteratorsIterator;

	/**
	 * Constructor for {@link IteratorChain}.
	 * 
	 * @param iterators
	 *            the collection of iterators to be chained.
	 */
	public IteratorChain(final Collection<Iterator<E>> iterators) {
		// Held by reference and returned as-is by getIterators().
		this.iterators = iterators;
		// use the given iterator as a seed for the chaining
		this.iteratorsIterator = iterators.iterator();
		// The first iterator is taken immediately, so an empty collection throws
		// NoSuchElementException here; at least one iterator is required.
		this.currentIterator = this.iteratorsIterator.next();
	}

	/**
	 * Constructor for {@link IteratorChain}.
	 * 
	 * @param iterators
	 *            the iterators to be chained.
	 * @see #IteratorChain(Collection)
	 * @see Arrays#asList(Object[])
	 */
	public IteratorChain(final Iterator<E>... iterators) {
		this(Arrays.asList(iterators));
	}

	/**
	 * Getter for the iterators collection.
	 * 
	 * @return the iterators (its changed contents must not be used in
	 *         {@link #hasNext()} ).
	 */
	public Collection<Iterator<E>> getIterators() {
		return this.iterators;
	}

	/**
	 * Return <tt>true</tt> iff there are more elements in any of the iterators
	 * in {@link #iterators}. The next element to be returned in the chained
	 * iteration is then returned by (@link #next()}.
	 * 
	 * @return Return <tt>true</tt> iff there are more elements in any of the
	 *         iterators in {@link #iterators}.
	 * @see java.util.Iterator#hasNext()
	 */
	@Override
	public final boolean hasNext() {
		// Skips exhausted iterators, including empty ones, until one has elements or none remain.
		while (!currentIterator.hasNext() && this.iteratorsIterator.hasNext()) {
			currentIterator = this.iteratorsIterator.next();
		}
		return currentIterator.hasNext();

	}

	/**
	 * Return the next element in the chain of iterators, if there is any, and
	 * throws an {@link NoSuchElementException} otherwise.
	 * 
	 * @return The next element in chain iteration.
	 * @see java.util.Iterator#next()
	 * @see #hasNext()
	 */
	@Override
	public final E next() throws NoSuchElementException {
		// Moves past exhausted iterators first, so it only throws when no elements remain.
		hasNext();
		return this.currentIterator.next();
	}

	/**
	 * Removes the last element that has been returned by {@link #next()}, if
	 * there is any. See the class description for when this may fail.
	 * 
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public final void remove() throws IllegalStateException,
			UnsupportedOperationException {
		// Acts on whichever iterator is current, and hasNext() may already have switched that.
		this.currentIterator.remove();
	}

}

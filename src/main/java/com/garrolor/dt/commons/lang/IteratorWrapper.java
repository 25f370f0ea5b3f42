package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.verifier.Verify;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class wraps a given iterator instance. It can be configured by using the
 * filter elements when construction the class instance.
 * 
 * @param <E>
 *            , generic type for elements
 */
public class IteratorWrapper<E> implements Iterator<E> {

	private final Filter<E>[] filters;

	private final Iterator<E> iterator;

	/**
	 * One-element lookahead: holds an accepted element while nextAvailable is true.
	 */
	private E next;

	private boolean nextAvailable;

	/**
	 * Creates a new <tt>IteratorWrapper</tt> instance.
	 * 
	 * @param iterator
	 *            , iterator to be wrapped
	 * @param filters
	 *            , elements that filters the elements of the iterator, set
	 *            filters param to null if not neeed
	 */
	public IteratorWrapper(final Iterator<E> iterator, final Filter<E>... filters) {
		super();
		Verify.notNull("iterator", iterator);
		this.iterator = iterator;
		this.filters = filters;
	}

	@Override
	public final boolean hasNext() {
		if (this.nextAvailable) {
			return true;
		}
		// Consumes and discards rejected source elements until one passes. Repeated hasNext()
		// calls do not advance once an element is buffered.
		while (!this.nextAvailable) {
			if (!this.iterator.hasNext()) {
				return false;
			}
			final E tmpNext = this.iterator.next();
			if (accept(tmpNext)) {
				this.next = tmpNext;
				this.nextAvailable = true;
			}
		}
		return this.nextAvailable;
	}

	@Override
	public final E next() throws NoSuchElementException {
		if (!hasNext()) {
			throw new NoSuchElementException("no more elements");
		}
		this.nextAvailable = false;
		return this.next;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws UnsupportedOperationException
	 *             Always
	 */
	@Override
	public final void remove() {
		// The source may already have moved past the returned element to fill the lookahead, so a
		// delegated remove could hit the wrong element.
		throw new UnsupportedOperationException(
				"remove is not supported by this iterator");
	}

	private boolean accept(final E elem) {
		// A null array or null entries accept; every non-null filter must accept.
		if (this.filters != null) {
			for (final Filter<E> filter : this.filters) {
				if (filter != null) {
					if (!filter.accept(elem)) {
						return false;
					}
				}
			}
			return true;
		}
		return true;
	}
}

/*
 * Builds iterator adapters: one-shot Iterable views, reversed list iterators, a lazy chain over
 * several iterators, element conversion through Converter and Codec, an endless cycle over a
 * collection, and draining into a list. The adapters delegate to the wrapped iterator, so their
 * removals act on the source.
 */
package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class IteratorUtils {

	/**
	 * aheadIterator holds a non-empty iterator found by hasNext() but not yet switched to;
	 * switching waits for next(), so remove() still targets the iterator that returned the last
	 * element. Invariant: aheadIterator is null or has elements.
	 */
	private static class IteratorChain<E> implements Iterator<E> {
		private final Iterator<? extends Iterator<? extends E>> iteratorsIterator;
		private Iterator<? extends E> currentIterator;
		private Iterator<? extends E> aheadIterator;

		public IteratorChain(
				final Collection<? extends Iterator<? extends E>> iterators) {
			this.iteratorsIterator = iterators.iterator();
			// Starting with an empty iterator keeps currentIterator non-null and makes the first
			// hasNext() search the collection.
			this.currentIterator = Collections.<E> emptyList().iterator();
		}

		@Override
		public final boolean hasNext() {
			assert currentIterator != null : "current iterator is null";
			assert aheadIterator == null || aheadIterator.hasNext() : "unsatisfied invariant";
			if (this.currentIterator.hasNext() || aheadIterator != null) {
				return true;
			}

			// Empty iterators are skipped: for [[], [a], []] the first call parks [a] in
			// aheadIterator, next() returns a, and the following hasNext() passes the last empty
			// one and answers false.
			while (iteratorsIterator.hasNext()) {
				final Iterator<? extends E> iterator = iteratorsIterator.next();
				if (iterator.hasNext()) {
					aheadIterator = iterator;
					return true;
				}
			}

			// no more elements
			return false;
		}

		@Override
		public final E next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}

			assert aheadIterator == null || aheadIterator.hasNext() : "unsatisfied invariant";
			if (aheadIterator != null) {
				currentIterator = aheadIterator;
				aheadIterator = null;
			}

			return currentIterator.next();
		}

		@Override
		public final void remove() {
			assert currentIterator != null : "current iterator is null";
			// Before any next() this reaches the initial empty iterator, so remove() fails.
			currentIterator.remove();
		}
	}

	private IteratorUtils() {
		// private and not necessary
	}

	@SuppressWarnings("unchecked")
	public static final <T> Iterable<T> asIterable(final Iterator<?> iterator,
			final Class<T> elementClass) {
		// The cast is unchecked; a wrong element type surfaces as ClassCastException where the
		// elements are used.
		return asIterable((Iterator<T>) iterator);
	}

	public static final <T> Iterable<T> asIterable(final Iterator<T> iterator) {
		// Every iterator() call returns the same iterator, so the Iterable can be traversed only
		// once.
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return iterator;
			}
		};
	}

	public static final <T> Iterable<T> asReverseIterable(final List<T> list) {
		// listIterator(size) starts after the last element, so [1, 2, 3] is traversed 3, 2, 1.
		return asIterable(reverseIterator(list.listIterator(list.size())));
	}

	public static <E> Iterator<E> chainIterator(
			final Collection<? extends Iterator<? extends E>> iterators) {
		return new IteratorChain<E>(iterators);
	}

	public static <E> Iterator<E> chainIterator(
			final Iterator<? extends E>... iterators) {
		return new IteratorChain<E>(Arrays.asList(iterators));
	}

	public static <X, Y> Iterator<Y> convertIterator(
			final Iterator<X> iterator, final Converter<X, Y> converter) {
		return new Iterator<Y>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public Y next() {
				try {
					return converter.convert(iterator.next());
				} catch (final Exception e) {
					// A converter failure becomes NoSuchElementException with the cause attached;
					// the source element is already consumed.
					throw newNoSuchElementException(e);
				}
			}

			@Override
			public void remove() {
				iterator.remove();
			}

		};
	}

	public static <X, Y> ListIterator<Y> convertListIterator(
			final ListIterator<X> iterator, final Codec<X, Y> codec) {
		return new ListIterator<Y>() {

			@Override
			public void add(final Y e) {
				try {
					// Writes decode Y back to X before storing while reads encode, and failures on
					// writes surface as IllegalArgumentException.
					iterator.add(codec.decode(e));
				} catch (final Exception e1) {
					throw new IllegalArgumentException(e1);
				}
			}

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public boolean hasPrevious() {
				return iterator.hasPrevious();
			}

			@Override
			public Y next() {
				try {
					return codec.encode(iterator.next());
				} catch (final Exception e) {
					throw newNoSuchElementException(e);
				}
			}

			@Override
			public int nextIndex() {
				return iterator.nextIndex();
			}

			@Override
			public Y previous() {
				try {
					return codec.encode(iterator.previous());
				} catch (final Exception e) {
					throw newNoSuchElementException(e);
				}
			}

			@Override
			public int previousIndex() {
				return iterator.previousIndex();
			}

			@Override
			public void remove() {
				iterator.remove();
			}

			@Override
			public void set(final Y e) {
				try {
					iterator.set(codec.decode(e));
				} catch (final Exception e1) {
					throw new IllegalArgumentException(e1);
				}
			}
		};
	}

	public static <E> Iterator<E> loopIterator(final Collection<E> collection) {
		return new Iterator<E>() {

			private Iterator<E> intern;

			@Override
			public boolean hasNext() {
				// True while the collection is non-empty, so the iteration never ends by itself.
				return !collection.isEmpty();
			}

			@Override
			public E next() {
				// Starts a fresh pass when the current one is exhausted: [a, b] yields a, b, a, b,
				// and so on.
				if (intern == null || !intern.hasNext()) {
					intern = collection.iterator();
				}
				return intern.next();
			}

			@Override
			public void remove() {
				if (intern == null) {
					throw new IllegalStateException(
							"Iterator: next() must be called before");
				}
				intern.remove();
			}
		};
	}

	public static final <T> ListIterator<T> reverseIterator(
			final ListIterator<T> listIterator) {
		Verify.notNull("listIterator", listIterator);

		// Swaps directions: next() walks backwards, and the index methods swap too but still
		// report positions in the underlying list, so at the end of a three-element list
		// nextIndex() returns 2.
		return new ListIterator<T>() {

			@Override
			public void add(final T e) {
				listIterator.add(e);
			}

			@Override
			public boolean hasNext() {
				return listIterator.hasPrevious();
			}

			@Override
			public boolean hasPrevious() {
				return listIterator.hasNext();
			}

			@Override
			public T next() {
				return listIterator.previous();
			}

			@Override
			public int nextIndex() {
				return listIterator.previousIndex();
			}

			@Override
			public T previous() {
				return listIterator.next();
			}

			@Override
			public int previousIndex() {
				return listIterator.nextIndex();
			}

			@Override
			public void remove() {
				listIterator.remove();
			}

			@Override
			public void set(final T e) {
				listIterator.set(e);
			}
		};
	}

	public static final <T> List<T> toList(final Iterator<T> iterator) {
		Verify.notNull("iterator", iterator);
		// Consumes the iterator; it is exhausted afterwards.
		final List<T> list = new ArrayList<T>();
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}
		return list;
	}

	private static NoSuchElementException newNoSuchElementException(
			final Throwable cause) {
		final NoSuchElementException exception = new NoSuchElementException();
		// initCause keeps the conversion failure visible as the cause.
		exception.initCause(cause);
		return exception;
	}
}

package com.garrolor.dt.commons.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * Navigable {@code ArrayList}. 
 * <p>
 * For this list there is a {@link #navigatableIterator() NavigatableIterator} that can access all elements of the list.
 * The concept of position is represented by a cursor (0 means position of element number 1).
 *
 * @param <E> Type of elements
 */
public class NavigatableArrayList<E> extends ArrayList<E> implements NavigatableList<E> {

	/**
	 * @see #navigatableIterator()
	 */
	private class NavigatableListIterator implements NavigatableIterator<E> {

		/**
		 * Cursor position
		 */
		private int cursor = -1;

		/**
		 * {@link NavigatableArrayList#revision} when the iterator was generated.
		 */
		private final long rev;

		/**
		 * Instantiated
		 *
		 * @param rev List revision
		 */
		protected NavigatableListIterator(final long rev) {
			// The cursor starts at -1, so the first next() returns index 0.
			this.rev = rev;
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#cursor()
		 */
		@Override
		public int cursor() {
			return cursor;
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#get(int)
		 */
		@Override
		public E get(final int index) throws IndexOutOfBoundsException, ConcurrentModificationException {
			// The revision is checked before the read, so a changed list fails even when the index
			// is valid.
			verifyListIsUnchanged();
			E unit = NavigatableArrayList.this.get(index);
			// The cursor moves only after a successful read. An IndexOutOfBoundsException leaves
			// it where it was.
			this.cursor = index;
			return unit;
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#hasNext()
		 */
		@Override
		public final boolean hasNext() {
			// On an empty list this is -1 < -1, which is false.
			return this.cursor < NavigatableArrayList.this.size() - 1;
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#hasPrevious()
		 */
		@Override
		public final boolean hasPrevious() {
			// True only when the cursor is at 1 or above. At -1 or 0 there is nothing before it.
			return this.cursor - 1 >= 0;
		}

		/**
		 * Verify that the list has been changed after creating iterator
		 *
		 * @return true means the list has been changed
		 */
		public final boolean isRevisionChanged() {
			// hasNext, hasPrevious and size do not check the revision; only get, next and previous
			// do.
			return this.rev != NavigatableArrayList.this.revision;
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#next()
		 */
		@Override
		public final E next() throws NoSuchElementException, ConcurrentModificationException {
			if (!hasNext()) {
				throw new NoSuchElementException("There is no next element.");
			}
			return get(nextIndex());
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#nextIndex()
		 */
		@Override
		public final int nextIndex() {
			return this.cursor + 1;
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#previous()
		 */
		@Override
		public final E previous() throws NoSuchElementException, ConcurrentModificationException {
			if (!hasPrevious()) {
				throw new NoSuchElementException("There is no previous element.");
			}
			return get(previousIndex());
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#previousIndex()
		 */
		@Override
		public final int previousIndex() {
			return this.cursor - 1;
		}

		/* (Non-Javadoc)
		 * @see com.garrolor.dt.commons.lang.NavigatableIterator#size()
		 */
		@Override
		public final int size() {
			return NavigatableArrayList.this.size();
		}

		/**
		 * Verify that the list has been changed after creating iterator. Throw an exception if changed
		 *
		 * @throws ConcurrentModificationException Throw if the list is changed
		 */
		protected final void verifyListIsUnchanged() {
			if (isRevisionChanged()) {
				throw new ConcurrentModificationException();
			}
		}
	}

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Revision of the list. It is increased on every change so that iterators can detect concurrent modification.
	 */
	private long revision;

	/**
	 * Creates an empty list with the default initial size
	 */
	public NavigatableArrayList() {
		// Initial capacity of 10 elements.
		this(10);
	}

	/**
	 * Generates a list that is filled with the elements of the parameter c, in the order returned by the iterator of c.
	 *
	 * @param c Initial element
	 */
	public NavigatableArrayList(final Collection<? extends E> c) throws NullPointerException {
		// The revision starts at 0 here, as in the other constructors.
		super(c);
	}

	/**
	 * Creates an empty list with an initial size
	 *
	 * @param initialCapacity Initial size
	 */
	public NavigatableArrayList(final int initialCapacity) throws IllegalArgumentException {
		super(initialCapacity);
	}

	/* (Non-Javadoc)
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	@Override
	public final boolean add(final E o) {
		// The revision is raised before the call, so a call that throws still invalidates open
		// iterators. The other mutators below follow the same order.
		++this.revision;
		return super.add(o);
	}

	/* (Non-Javadoc)
	 * @see java.util.ArrayList#add(int, java.lang.Object)
	 */
	@Override
	public final void add(final int index, final E element) throws IndexOutOfBoundsException {
		++this.revision;
		super.add(index, element);
	}

	/* (Non-Javadoc)
	 * @see java.util.ArrayList#addAll(java.util.Collection)
	 */
	@Override
	public final boolean addAll(final Collection<? extends E> c) throws NullPointerException {
		++this.revision;
		return super.addAll(c);
	}

	/* (Non-Javadoc)
	 * @see java.util.ArrayList#addAll(int, java.util.Collection)
	 */
	@Override
	public final boolean addAll(final int index, final Collection<? extends E> c) throws IndexOutOfBoundsException,
			NullPointerException {
		++this.revision;
		return super.addAll(index, c);
	}

	/* (Non-Javadoc)
	 * @see java.util.ArrayList#clear()
	 */
	@Override
	public final void clear() {
		++this.revision;
		super.clear();
	}

	/**
	 * Get {@link NavigatableIterator}
	 *
	 * @return {@link NavigatableIterator}
	 */
	@Override
	public final NavigatableIterator<E> navigatableIterator() {
		// The iterator keeps the current revision. Any later call to an overriding mutator makes
		// its next get, next or previous throw ConcurrentModificationException.
		return new NavigatableListIterator(this.revision);
	}

	/* (Non-Javadoc)
	 * @see java.util.ArrayList#remove(int)
	 */
	@Override
	public final E remove(final int index) throws IndexOutOfBoundsException {
		++this.revision;
		return super.remove(index);
	}

	/* (Non-Javadoc)
	 * @see java.util.ArrayList#remove(java.lang.Object)
	 */
	@Override
	public final boolean remove(final Object o) {
		// Raised even when o is not in the list and nothing is removed.
		++this.revision;
		return super.remove(o);
	}

	/* (Non-Javadoc)
	 * @see java.util.ArrayList#set(int, java.lang.Object)
	 */
	@Override
	public final E set(final int index, final E element) throws IndexOutOfBoundsException {
		// set counts as a change too, although the size stays the same.
		++this.revision;
		return super.set(index, element);
	}
}

package com.garrolor.dt.commons.collections;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A Bag backed by a map from element to counter. The factory methods choose between equals-based
 * and reference-based counting.
 */
public final class Bags<T> extends AbstractCollection<T> implements Bag<T> {

	/**
	 * Simple data hold class to store mutable integer values in maps.
	 */
	protected final static class MutableInteger {

		/**
		 * The counter is changed in place, so add and iterator removal never need a second map
		 * put.
		 */
		private int value;

		MutableInteger(final int value) {
			this.value = value;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final MutableInteger other = (MutableInteger) obj;
			if (value != other.value) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + value;
			return result;
		}

	}

	/**
	 * Elements with counter.
	 */
	private final Map<T, MutableInteger> map;

	/**
	 * Initializes the bag reference.
	 * 
	 * @param map
	 *            map to hold elements with counter
	 */
	private Bags(final Map<T, MutableInteger> map) {
		this.map = map;
	}

	/**
	 * Same as {@link #Bags(Map)} but additionally fill the bag with data
	 * from {@code collection}.
	 * 
	 * @param map
	 *            map to hold elements with counter
	 * @param collection
	 *            data to fill the bag with
	 */
	private Bags(final Map<T, MutableInteger> map, final Collection<? extends T> collection) {
		this(map);
		addAll(collection);
	}

	public static <T> Bag<T> hashBag() {
		return new Bags<T>(new HashMap<T, Bags.MutableInteger>());
	}

	public static <T> Bag<T> hashBag(final Collection<? extends T> collection) {
		return new Bags<T>(new HashMap<T, Bags.MutableInteger>(), collection);
	}
	
	/**
	 * Counts by reference. Two equal but distinct objects get separate counters.
	 */
	public static <T> Bag<T> identityHashBag() {
		return new Bags<T>(new IdentityHashMap<T, Bags.MutableInteger>());
	}

	public static <T> Bag<T> identityHashBag(final Collection<? extends T> collection) {
		return new Bags<T>(new IdentityHashMap<T, Bags.MutableInteger>(), collection);
	}
	
	/**
	 * This bag will increase the counter.
	 * 
	 * @param e
	 *            new element
	 * 
	 * @return {@code true}
	 */
	@Override
	public boolean add(final T e) {
		final MutableInteger integer = getMap().get(e);
		if (integer == null) {
			getMap().put(e, new MutableInteger(1));
		} else {
			// The existing entry is updated in place and the map's structure stays unchanged.
			integer.value++;
		}
		return true;
	}

	@Override
	public Set<T> asSet() {
		return Collections.unmodifiableSet(getMap().keySet());
	}

	/**
	 * Two instances of this class will only be equal if they have the same
	 * elements with the same counter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(final Object object) {
		if (object == this) {
			return true;
		}
		// Only other Bags instances can compare equal, even if another Bag holds the same counts.
		if (!(object instanceof Bags<?>)) {
			return false;
		}
		final Bag<T> other = (Bag<T>) object;
		// size sums all counters. Equal totals plus equal counts for each key of this bag mean the
		// other bag has no extra elements; {a=2} against {a=1, b=1} has equal sizes but the count
		// of a differs.
		if (other.size() != size()) {
			return false;
		}
		for (Map.Entry<T, MutableInteger> element : getMap().entrySet()) {
			if (other.getCount(element.getKey()) != getCount(element.getKey())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getCount(final Object object) {
		MutableInteger count = map.get(object);
		if (count != null) {
			return count.value;
		} else {
			return 0;
		}
	}

	@Override
	public int hashCode() {
		int total = 0;
		for (Map.Entry<T, MutableInteger> entry : map.entrySet()) {
			final T element = entry.getKey();
			final MutableInteger count = entry.getValue();
			// Adds up the element hash XOR its count per entry, so the result does not depend on
			// iteration order. A null element contributes just its count.
			total += (element == null ? 0 : element.hashCode()) ^ count.value;
		}
		return total;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private int counter;
			private Map.Entry<T, MutableInteger> current;
			private final Iterator<Map.Entry<T, MutableInteger>> mapIterator = map.entrySet().iterator();

			@Override
			public boolean hasNext() {
				if (counter > 0 || mapIterator.hasNext()) {
					return true;
				}
				return false;
			}

			@Override
			public T next() {
				// A counter of zero means the current entry is used up. The next entry's key is
				// then returned count times, so {a=3} yields a, a, a.
				if (counter == 0) {
					current = mapIterator.next();
					counter = current.getValue().value;
				}
				counter--;
				return current.getKey();
			}

			@Override
			public void remove() {
				final MutableInteger i = current.getValue();
				// Decrements the stored count and drops the entry only when its last copy goes.
				if (i.value > 1) {
					i.value--;
				} else {
					mapIterator.remove();
				}
			}
		};
	}

	@Override
	public int size() {
		// The total of all counters, recomputed on each call; {a=2, b=3} gives 5.
		int size = 0;
		for (MutableInteger entry : map.values()) {
			size += entry.value;
		}
		return size;
	}

	private Map<T, MutableInteger> getMap() {
		return map;
	}
}

/*
 * A map whose values are held through soft references, so the garbage collector may clear values
 * nothing else uses. Each wrapped value is registered with one shared reference queue, and pack
 * drains that queue and, if anything was enqueued, removes entries whose reference now yields
 * null. size, isEmpty, clear and each view iterator pack first, while get, put and remove work on
 * the store directly and turn a cleared reference into null through strip.
 */
package com.garrolor.dt.commons.collections;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Cache<KEY, VALUE> implements Map<KEY, VALUE> {
	private abstract class AbstractCacheIterator<T> implements Iterator<T> {

		/**
		 * Strong references to every live value, so none can be cleared while the iterator lives.
		 */
		private final Collection<VALUE> hold;
		private final Iterator<Map.Entry<KEY, Reference<VALUE>>> iterator;

		public AbstractCacheIterator() {
			hold = new ArrayList<VALUE>(Cache.this.size());
			for (Reference<VALUE> reference : store.values()) {
				final VALUE value = Cache.this.strip(reference);
				if (value != null) {
					hold.add(value);
				}
			}
			// Runs after the values are held, so only already cleared entries are dropped before
			// the walk.
			Cache.this.pack();
			this.iterator = Cache.this.store.entrySet().iterator();
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		public Map.Entry<KEY, Reference<VALUE>> nextEntry() {
			return iterator.next();
		}

		@Override
		public void remove() {
			iterator.remove();
		}
	}

	private class StripMapEntry implements Map.Entry<KEY, VALUE> {

		private final Map.Entry<KEY, Reference<VALUE>> entry;

		public StripMapEntry(final Map.Entry<KEY, Reference<VALUE>> entry) {
			this.entry = entry;
		}

		@Override
		public KEY getKey() {
			return entry.getKey();
		}

		@Override
		public VALUE getValue() {
			return Cache.this.strip(entry.getValue());
		}

		@Override
		public VALUE setValue(VALUE value) {
			// Stores the new value in a fresh soft reference and unwraps the old one, giving null
			// if it was already cleared.
			return Cache.this.strip(entry.setValue(Cache.this.wrap(value)));
		}

	}

	private final ReferenceQueue<VALUE> queue;

	private final Map<KEY, Reference<VALUE>> store = new HashMap<KEY, Reference<VALUE>>();

	public Cache() {
		this.queue = new ReferenceQueue<VALUE>();
	}

	@Override
	public final void clear() {
		store.clear();
		pack();
	}

	@Override
	public final boolean containsKey(Object key) {
		// No pack here, so a key whose value was cleared may still report true until the next
		// pack.
		return store.containsKey(key);
	}

	@Override
	public final boolean containsValue(Object value) {
		return values().contains(value);
	}

	@Override
	public final Set<Map.Entry<KEY, VALUE>> entrySet() {
		return new AbstractSet<Map.Entry<KEY, VALUE>>() {
			@Override
			public Iterator<Map.Entry<KEY, VALUE>> iterator() {
				return new AbstractCacheIterator<Map.Entry<KEY, VALUE>>() {
					@Override
					public Map.Entry<KEY, VALUE> next() {
						return new StripMapEntry(this.nextEntry());
					}
				};
			}

			@Override
			public int size() {
				return Cache.this.size();
			}
		};
	}

	@Override
	public final VALUE get(Object key) {
		// A cleared value yields null, the same as an absent key.
		return strip(store.get(key));
	}

	@Override
	public final boolean isEmpty() {
		pack();
		return store.isEmpty();
	}

	@Override
	public final Set<KEY> keySet() {
		return new AbstractSet<KEY>() {
			@Override
			public Iterator<KEY> iterator() {
				return new AbstractCacheIterator<KEY>() {
					@Override
					public KEY next() {
						return this.nextEntry().getKey();
					}
				};
			}

			@Override
			public int size() {
				return Cache.this.size();
			}
		};
	}

	@Override
	public final VALUE put(KEY key, VALUE value) {
		// If the previous value was already cleared, null is returned even though a mapping
		// existed.
		return strip(store.put(key, wrap(value)));
	}

	@Override
	public final void putAll(Map<? extends KEY, ? extends VALUE> m) {
		for (Map.Entry<? extends KEY, ? extends VALUE> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public final VALUE remove(Object key) {
		return strip(store.remove(key));
	}

	@Override
	public final int size() {
		pack();
		return store.size();
	}

	@Override
	public final Collection<VALUE> values() {
		return new AbstractCollection<VALUE>() {
			@Override
			public Iterator<VALUE> iterator() {
				return new AbstractCacheIterator<VALUE>() {
					@Override
					public VALUE next() {
						Map.Entry<KEY, Reference<VALUE>> entry = this.nextEntry();
						return strip(entry.getValue());
					}

				};
			}

			@Override
			public int size() {
				return Cache.this.size();
			}
		};
	}

	private boolean isPackNeeded() {
		int count = 0;
		// Drains every queued reference so one clearing triggers at most one scan; any count above
		// zero means some value was cleared.
		while (queue.poll() != null) {
			count++;
		}

		if (count > 0) {
			return true;
		}
		return false;
	}

	private void pack() {
		if (!isPackNeeded()) {
			return;
		}

		// Scans all entries because a queued reference does not tell which key held it.
		final Iterator<Reference<VALUE>> iterator = store.values().iterator();
		while (iterator.hasNext()) {
			final VALUE value = strip(iterator.next());
			if (value == null) {
				iterator.remove();
			}
		}
	}

	private VALUE strip(Reference<VALUE> reference) {
		if (reference == null) {
			return null;
		}
		return reference.get();
	}

	private Reference<VALUE> wrap(VALUE value) {
		// Registering with the shared queue lets isPackNeeded notice the clearing.
		return new SoftReference<VALUE>(value, queue);
	}
}

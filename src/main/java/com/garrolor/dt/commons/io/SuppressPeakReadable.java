/*
 * Damps brief changes in a delegate reader's value: a new value is reported only once it has been
 * seen on at least two reads and stayed unchanged for stableDelay. The delegate is read with a
 * context fixed at construction. The TimedContext passed to read supplies only the current time.
 * The fields hold state across reads, so read must be called in time order.
 */
package com.garrolor.dt.commons.io;

import java.io.IOException;
import java.util.Comparator;

public class SuppressPeakReadable<TYPE, CONTEXT> extends
		ReadWritableAdapter<TYPE, SuppressPeakReadable.TimedContext> {

	public static class TimedContext {

		private final long time;

		public TimedContext(long time) {
			this.time = time;
		}

		public final long getTime() {
			return time;
		}

	}

	private final Comparator<TYPE> comparator;
	private final CONTEXT context;
	/**
	 * A value of -1 means no change has been seen yet, so the first non-null read is reported at
	 * once.
	 */
	private long lastChange = -1;
	/**
	 * Holds the value currently reported to callers.
	 */
	private TYPE oldValue;
	private final Reader<TYPE, CONTEXT> readable;
	/**
	 * Counts consecutive reads since the last change of the raw value.
	 */
	private int stableCounter;
	private final long stableDelay;
	/**
	 * Holds the latest raw value from the delegate.
	 */
	private TYPE value;

	public SuppressPeakReadable(final Reader<TYPE, CONTEXT> readable, final CONTEXT context, final long stableDelay) {
		this(readable, context, stableDelay, null);
	}

	public SuppressPeakReadable(final Reader<TYPE, CONTEXT> readable, final CONTEXT context, final long stableDelay,
			Comparator<TYPE> comparator) {
		this.readable = readable;
		this.stableDelay = stableDelay;
		this.context = context;
		this.comparator = comparator;
	}

	/**
	 * @see com.garrolor.dt.commons.io.ReadWritableAdapter#read(java.lang.Object)
	 */
	@Override
	public final TYPE read(final TimedContext timeContext) throws IOException {
		// check if value has changed
		final TYPE newValue = readable.read(context);
		if (!isEqual(newValue, value)) {
			if (lastChange < 0) {
				oldValue = newValue;
			}
			value = newValue;
			lastChange = timeContext.getTime();
			stableCounter = 0;
		} else {
			++stableCounter;
		}

		// adopt the new value once it has stayed unchanged for at least stableDelay
		if (stableCounter >= 1 && !isEqual(oldValue, value) && lastChange <= timeContext.getTime() - stableDelay) {
			oldValue = value;
			stableCounter = 0;
		}

		return oldValue;
	}

	private boolean isEqual(TYPE value1, TYPE value2) {
		if (value1 == value2) {
			return true;
		}
		if (value1 == null || value2 == null) {
			return false;
		}
		// When a comparator is given, it alone decides equality, overriding equals.
		if (comparator != null) {
			if (comparator.compare(value1, value2) == 0) {
				return true;
			} else {
				return false;
			}
		}
		return value1.equals(value2);
	}
}

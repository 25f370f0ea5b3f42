/*
 * Defines a reader that produces a value for a given context and may throw IOException, together
 * with default methods that wrap it in new readers. The wrappers add a side effect after each
 * read, cache results per context, narrow or map the type, detect change from a start value, chain
 * context lookups, or damp rejected values. Each wrapper calls this reader's read again on every
 * call unless a cache or a captured start value stands in. Read is the context-free form: its
 * methods pass null as the Void context.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Simple reader interface.
 * 
 * @param <TYPE>
 *            source type
 * @param <CONTEXT>
 *            context type
 */
@FunctionalInterface
public interface Reader<TYPE, CONTEXT> {

	/**
	 * The writer runs after each read with the same context and value. If read throws, the writer
	 * is skipped. If the writer throws, the value is never returned.
	 */
	default Reader<TYPE, CONTEXT> addAspect(final Writer<TYPE, ? super CONTEXT> raiseAfterRead) {
		return context -> {
			final TYPE value = read(context);
			raiseAfterRead.write(context, value);
			return value;
		};
	}

	/**
	 * The map belongs to this one returned reader and gains an entry per distinct context. A null
	 * result is stored but reads back as a miss, so that context is read again on every call.
	 */
	default Reader<TYPE, CONTEXT> cached() {
		final Map<CONTEXT, TYPE> cache = new HashMap<>();
		return context -> {
			TYPE value = cache.get(context);
			if (null == value) {
				value = read(context);
				cache.put(context, value);
			}
			return value;
		};
	}

	@SuppressWarnings("unchecked")
	default <TYPE2 extends TYPE> Reader<TYPE2, CONTEXT> cast(final Class<TYPE2> type) {
		// Any value not of the given type, null included, becomes null instead of failing.
		return map(value -> type.isInstance(value) ? type.cast(value) : null);
	}

	default Reader<Boolean, CONTEXT> changedSinceCreate(final CONTEXT context) throws IOException {
		// The start value is read once, here. With a non-null start, later reads answer true
		// whenever the current value does not equal it.
		final TYPE startValue = read(context);
		if (null == startValue) {
			return isNotNull();
		}
		return cont -> !startValue.equals(read(cont));
	}

	default Read<TYPE> concat(final Read<CONTEXT> contextReader) {
		// The context is fetched from contextReader anew on every call, and the Void argument is
		// ignored.
		return nullContext -> read(contextReader.read());
	}

	default <CONTEXT2> Reader<TYPE, CONTEXT2> concat(final Reader<CONTEXT, CONTEXT2> contextReader) {
		return context -> read(contextReader.read(context));
	}
	
	default Reader<TYPE, CONTEXT> filtered(final Filter<TYPE> filter, final TYPE startValue, final int maxNotAccept) {

		return new Reader<TYPE, CONTEXT>() {

			private TYPE acceptedValue;
			private int notAccept;

			{
				acceptedValue = startValue;
			}

			@Override
			public TYPE read(final CONTEXT context) throws IOException {
				final TYPE value = Reader.this.read(context);
				// With maxNotAccept 2, two rejected values in a row each yield the last accepted
				// value. A third rejected value, and every one after it, passes through unchanged,
				// because only an accepted value resets the counter.
				if (!filter.accept(value)) {
					if (notAccept < maxNotAccept) {
						notAccept++;
						return acceptedValue;
					}
				} else {
					notAccept = 0;
					acceptedValue = value;
				}
				return value;
			}
		};
	}

	default Reader<Boolean, CONTEXT> isNotNull() {
		return context -> null != read(context);
	}

	default Reader<Boolean, CONTEXT> isValue(TYPE value) {
		return context -> Objects.equals(value, read(context));
	}

	default Reader<List<TYPE>, CONTEXT> list() {
		return context -> {
			TYPE value = read(context);
			// A null value becomes an empty list, so the result is never null.
			return null != value ? Collections.singletonList(value) : Collections.emptyList();
		};
	}

	default <TYPE2> Reader<TYPE2, CONTEXT> map(final Reader<? extends TYPE2, ? super TYPE> mapper) {
		return context -> mapper.read(read(context));
	}

	default Read<TYPE> projection(CONTEXT context) {
		return nullContext -> read(context);
	}

	TYPE read(CONTEXT context) throws IOException;

	default TYPE readValue(CONTEXT context, TYPE defaultValue) {
		try {
			final TYPE value = read(context);
			if (null == value) {
				return defaultValue;
			}
			return value;
		} catch (final IOException exception) {
			// Failures are logged at info level and answered with the default, just like a null
			// value.
			LogHelper.info(this, "Cannot read: %s", exception.getMessage());
			return defaultValue;
		}
	}

	public static interface Read<TYPE> extends Reader<TYPE, Void> {

		/**
		 * @see com.garrolor.dt.commons.io.Reader#read(java.lang.Object)
		 */
		default TYPE read() throws IOException {
			return read(null);
		}

		default TYPE readValue() {
			return readValue(null, null);
		}

		default TYPE readValue(TYPE defaultValue) {
			return readValue(null, defaultValue);
		}
	}
}

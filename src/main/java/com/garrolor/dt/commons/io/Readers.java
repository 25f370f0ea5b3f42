/*
 * Static factories that build readers from other readers, maps or fixed values: boolean
 * combinators, caching, casting, change detection, context chaining and projection, filtering, and
 * lookups that fall back to a default. Each returned reader keeps only the references given to it
 * and delegates on every read. Most factories check for nothing. concat, isNotNull, lift and
 * projection return null for a null reader, and the two value helpers log instead of throwing.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public final class Readers {

	private static final String READER_MUST_NOT_BE_NULL = "Reader must not be null";

	/**
	 * Both constants ignore their context, so one shared instance can serve as a reader for any
	 * context type.
	 */
	private enum BooleanReader implements Reader<Boolean, Object> {
		ALWAYS_FALSE_READER {
			@Override
			public Boolean read(final Object context) {
				return Boolean.FALSE;
			}
		},
		ALWAYS_TRUE_READER {
			@Override
			public Boolean read(final Object context) {
				return Boolean.TRUE;
			}
		}
	}

	private Readers() {
	}

	public static <TYPE, CONTEXT> Reader<TYPE, CONTEXT> addAspect(final Reader<TYPE, CONTEXT> reader,
			final Writer<TYPE, ? super CONTEXT> raiseAfterRead) {
		return new Reader<TYPE, CONTEXT>() {

			@Override
			public TYPE read(final CONTEXT context) throws IOException {
				TYPE value = reader.read(context);
				// Unlike Reader.addAspect, a null writer is allowed here and just skips the side
				// effect.
				if (raiseAfterRead != null) {
					raiseAfterRead.write(context, value);
				}
				return value;
			}
		};
	}

	public static <T> Reader<Boolean, T> and(final Reader<Boolean, T> first,
			final Reader<Boolean, T> second) {
		// These checks run only when assertions are enabled; otherwise a null reader fails on the
		// first read.
		assert null != first : READER_MUST_NOT_BE_NULL;
		assert null != second : READER_MUST_NOT_BE_NULL;
		return new Reader<Boolean, T>() {

			@Override
			public Boolean read(final T context) throws IOException {
				// The second reader is not called when the first gives false. Each component must
				// return a non-null Boolean, because the condition unboxes it.
				if (first.read(context) && second.read(context)) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
	}

	public static <T> Reader<Boolean, T> and(final Reader<Boolean, T> first,
			final Reader<Boolean, T> second, final Reader<Boolean, T> third) {
		assert null != first : READER_MUST_NOT_BE_NULL;
		assert null != second : READER_MUST_NOT_BE_NULL;
		assert null != third : READER_MUST_NOT_BE_NULL;
		return new Reader<Boolean, T>() {

			@Override
			public Boolean read(final T context) throws IOException {
				// Evaluation stops at the first false, so later readers may be skipped.
				if (first.read(context) && second.read(context) && third.read(context)) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
	}

	/**
	 * The cache map is supplied and kept by the caller, so readers built on the same map share
	 * entries. A null result is stored but read again on the next call.
	 */
	public static <TYPE, CONTEXT> Reader<TYPE, CONTEXT> cachedReader(final Reader<TYPE, CONTEXT> reader, final Map<CONTEXT, TYPE> cache) {
		return new Reader<TYPE, CONTEXT>() {

			@Override
			public TYPE read(final CONTEXT context) throws IOException {
				TYPE value = cache.get(context);
				if (value == null) {
					value = reader.read(context);
					cache.put(context, value);
				}
				return value;
			}
		};
	}

	public static <V, W extends V, C> Reader<W, C> castReader(final Class<W> type, final Reader<V, C> reader) {
		return new Reader<W, C>() {

			@Override
			public W read(final C context) throws IOException {
				V value = reader.read(context);
				// Null and values of another type both yield null.
				if (!type.isInstance(value)) {
					return null;
				}
				return type.cast(value);
			}
		};
	}

	public static <V, C> Reader<Boolean, C> changedSinceCreate(final Reader<V, C> reader, final C context) throws IOException {
		final V startValue = reader.read(context);
		// A null start value turns the result into a plain non-null test on each later read.
		if (null == startValue) {
			return new Reader<Boolean, C>() {
				@Override
				public Boolean read(final C cont) throws IOException {
					if (null != reader.read(cont)) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE;
					}
				}
			};
		}
		return new Reader<Boolean, C>() {
			@Override
			public Boolean read(C cont) throws IOException {
				// A non-null start makes this true whenever the current value differs under
				// equals.
				return !startValue.equals(reader.read(cont));
			}
		};
	}

	public static <TYPE, CONTEXT1, CONTEXT2> Reader<TYPE, CONTEXT2> concat(
			final Reader<CONTEXT1, CONTEXT2> contextReader, final Reader<TYPE, CONTEXT1> reader) {
		// A null argument gives a null reader instead of an exception.
		if (null == contextReader || null == reader) {
			return null;
		}
		return new Reader<TYPE, CONTEXT2>() {

			@Override
			public TYPE read(final CONTEXT2 context) throws IOException {
				return reader.read(contextReader.read(context));
			}
		};
	}

	public static <C> Reader<Boolean, C> falseReader() {
		// This unchecked cast holds because the constant never touches its context.
		return (Reader<Boolean, C>) BooleanReader.ALWAYS_FALSE_READER;
	}

	public static <TYPE, CONTEXT> Reader<TYPE, CONTEXT> filteredReader(final Reader<TYPE, CONTEXT> reader,
			final Filter<TYPE> filter, final TYPE startValue, final int maxNotAccept) {

		return new Reader<TYPE, CONTEXT>() {

			private TYPE acceptedValue;
			private int notAccept;

			{
				acceptedValue = startValue;
			}

			@Override
			public TYPE read(final CONTEXT context) throws IOException {
				final TYPE value = reader.read(context);
				// For example, with maxNotAccept 1 the first rejected value is replaced by the
				// last accepted value (startValue at first). A second rejected value in a row is
				// returned as is, and so is every one after it until a value is accepted.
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

	public static <V> Reader<V, V> identity() {
		return new Reader<V, V>() {
			@Override
			public V read(final V value) {
				return value;
			}
		};
	}

	public static <T> Reader<Boolean, T> invert(final Reader<Boolean, T> reader) {
		return new Reader<Boolean, T>() {

			@Override
			public Boolean read(final T context) throws IOException {
				// A null Boolean from the wrapped reader fails on unboxing here.
				return !reader.read(context);
			}
		};
	}

	public static <V, C> Reader<Boolean, C> isNotNull(final Reader<V, C> reader) {
		if (null == reader) {
			return null;
		}
		return new Reader<Boolean, C>() {

			@Override
			public Boolean read(final C context) throws IOException {
				if (null != reader.read(context)) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
	}

	public static <V, C> Reader<V, C> lift(final Reader<V, Void> reader) {
		if (reader == null) {
			return null;
		}
		return new Reader<V, C>() {
			@Override
			public V read(C context) throws IOException {
				// The supplied context is discarded, and the wrapped reader always gets null.
				return reader.read(null);
			}
		};
	}

	public static <T, C> Reader<T, C> map(final Map<C, T> map) {
		return new Reader<T, C>() {

			@Override
			public T read(final C key) {
				// Keys missing from the map, and keys mapped to null, both read as null.
				return map.get(key);
			}
		};
	}

	public static <T> Reader<Boolean, T> or(final Reader<Boolean, T> first, final Reader<Boolean, T> second) {
		return new Reader<Boolean, T>() {

			@Override
			public Boolean read(final T context) throws IOException {
				// The second reader is consulted only if the first gives false.
				if (first.read(context) || second.read(context)) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
	}

	public static <T> Reader<Boolean, T> or(final Reader<Boolean, T> first, final Reader<Boolean, T> second,
			final Reader<Boolean, T> third) {
		return new Reader<Boolean, T>() {

			@Override
			public Boolean read(final T context) throws IOException {
				if (first.read(context) || second.read(context) || third.read(context)) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		};
	}

	public static <V, C> Reader<V, Void> projection(final Reader<V, C> reader, final C context) {
		if (reader == null) {
			return null;
		}
		return new Reader<V, Void>() {

			@Override
			public V read(Void nullContext) throws IOException {
				// The context is fixed when the projection is built and passed on every read.
				return reader.read(context);
			}
		};
	}

	public static <T, C> T readRequiredValue(final Reader<? extends T, C> reader, final C context, final String valueName) {
		if (null == reader) {
			LogHelper.assertFalse(Readers.class, "reader to read value '%s' must not be null", valueName);
			return null;
		}
		try {
			final T result = reader.read(context);
			// A null result is reported through LogHelper.assertFalse but is still returned, so
			// callers get null.
			if (null == result) {
				LogHelper.assertFalse(Readers.class, "Reading value '%s' returned null!", valueName);
			}
			return result;
		} catch (final IOException e) {
			// A read failure is reported with its exception, and null is returned instead of
			// rethrowing.
			LogHelper.assertFalse(Readers.class, e, "Error reading value '%s' from reader!", valueName);
			return null;
		}
	}

	/**
	 * Tries to read value from given <code>reader</code>.
	 * 
	 * @param reader
	 *            read delegate (may return <code>null</code>)
	 * @param context
	 *            passing through context
	 * @param defaultValue
	 *            default value if reader returns no value
	 * @return value from reader or <i>defaultValue</i>
	 */
	public static <T, C> T readValue(final Reader<? extends T, C> reader, final C context, final T defaultValue) {
		if (null == reader) {
			return defaultValue;
		}
		try {
			final T value = reader.read(context);
			if (null == value) {
				return defaultValue;
			}
			return value;
		} catch (final IOException exception) {
			// The exception is logged as a warning, and the default stands in for the value.
			LogHelper.warn(Readers.class, exception, "Cannot read from reader %s", reader);
			return defaultValue;
		}
	}

	public static <T, C> Reader<T, C> replace(final Reader<T, C> reader, final Collection<C> target,
			final Reader<T, C> replacement) {
		return new Reader<T, C>() {

			@Override
			public T read(C context) throws IOException {
				// The collection is checked on each read, so changes to target take effect at
				// once.
				if (target.contains(context)) {
					return replacement.read(context);
				} else {
					return reader.read(context);
				}
			}
		};
	}

	public static <TYPE> Reader<String, TYPE> toStringReader() {
		return new Reader<String, TYPE>() {

			@Override
			public String read(TYPE context) {
				// A null context maps to null instead of the text "null".
				return null == context ? null : context.toString();
			}
		};
	}

	public static <C> Reader<Boolean, C> trueReader() {
		return (Reader<Boolean, C>) BooleanReader.ALWAYS_TRUE_READER;
	}

	public static <T, C> Reader<T, C> valueReader(final T value) {
		return new Reader<T, C>() {

			@Override
			public T read(C context) {
				// The same value is returned for every context.
				return value;
			}
		};
	}
}

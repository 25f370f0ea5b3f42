/*
 * Static factories for ReadWritable wrappers: an event-aware cache, conversions between Filter and
 * Reader, codec translation, context chaining, constant, map and reference holders, a blocking
 * hand-off and boolean inversion. CachedReadWritable is the stateful piece: reads fill a
 * per-context cache from the wrapped accessor, writes go to the wrapped accessor first and then
 * update the cache, and reset clears it. Every write or reset also posts events to the observer
 * topics. The cachedReadWritable factories wire reset to incoming events on the given topics.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.lang.Codec;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.eventbus.api.Event;
import com.garrolor.dt.eventbus.api.EventAdmin;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ReadWritableUtils {

    /**
     * Caches one value per context in front of diligent and posts an event to each observer topic
     * when the cache changes. Access to observerTopics is synchronized on this, the cache on cacheLock.
     */
    public static final class CachedReadWritable<S, T> implements ReadWritable<S, T> {
        /**
         * Keyed by context; a cached null still counts as a hit because read tests containsKey
         * rather than the value.
         */
        private final Map<T, S> cachedValues = new HashMap<>();
        private final S defaultValue;
        private final ReadWritable<S, T> diligent;
        private final EventAdmin eventAdmin;
        /**
         * Decides whether a failed read stores defaultValue in the cache, so that later reads stop
         * calling diligent.
         */
        private final boolean setInitializedOnFailedRead;
        private final boolean throwingExceptionsOnReadEnabled;
        private Set<String> observerTopics;
        private final Object cacheLock = new Object();
        /**
         * Incremented by each reset and write; a read that began before the increment drops its
         * result in putIfCurrent. E.g. a read captures 4, a concurrent write raises it to 5 and
         * caches its value, then the read's put sees 5 != 4 and is skipped.
         */
        private long generation;

        private CachedReadWritable(EventAdmin eventAdmin, ReadWritable<S, T> diligent, S defaultValue,
                boolean setInitializedOnFailedRead, boolean throwingExceptionsOnReadEnabled) {
            this.eventAdmin = eventAdmin;
            this.diligent = diligent;
            this.defaultValue = defaultValue;
            this.setInitializedOnFailedRead = setInitializedOnFailedRead;
            this.throwingExceptionsOnReadEnabled = throwingExceptionsOnReadEnabled;
        }

        /**
         * Topics are kept in a set created on first use, so adding the same topic twice still
         * posts one event per change.
         */
        public void addObserverTopic(String topic) {
            synchronized (this) {
                if (observerTopics == null) {
                    observerTopics = new HashSet<>();
                }
                observerTopics.add(topic);
            }
        }

        @Override
        public S read(T context) throws IOException {
            long readGeneration;
            // The lookup and the generation snapshot happen under one lock, while diligent.read
            // runs outside it so slow I/O does not block other callers; two concurrent misses may
            // both reach diligent.
            synchronized (cacheLock) {
                if (cachedValues.containsKey(context)) {
                    return cachedValues.get(context);
                }
                readGeneration = generation;
            }
            try {
                S value = diligent.read(context);
                putIfCurrent(context, value, readGeneration);
                return value;
            } catch (IOException exception) {
                // When rethrowing, nothing is cached, so the next read tries diligent again.
                if (isThrowingExceptionsOnReadEnabled()) {
                    throw exception;
                }
                // Otherwise defaultValue is returned, and it is cached only when
                // setInitializedOnFailedRead is set.
                if (setInitializedOnFailedRead) {
                    putIfCurrent(context, defaultValue, readGeneration);
                }
                return defaultValue;
            }
        }

        private void putIfCurrent(T context, S value, long readGeneration) {
            synchronized (cacheLock) {
                if (generation == readGeneration) {
                    cachedValues.put(context, value);
                }
            }
        }

        /**
         * Raising the generation here stops reads already in progress from filling the cache again
         * with values from before the reset.
         */
        public void reset() {
            synchronized (cacheLock) {
                generation++;
                cachedValues.clear();
            }
            postObserverTopics();
        }

        @Override
        public void write(T context, S newValue) throws IOException {
            // The cache is updated only after diligent accepts the value, so a rejected write
            // never appears as cached.
            try {
                diligent.write(context, newValue);
                synchronized (cacheLock) {
                    generation++;
                    cachedValues.put(context, newValue);
                }
                postObserverTopics();
            } catch (IOException exception) {
                // After a failed write the entry is dropped, so the next read asks diligent for
                // the actual state; listeners are still notified and the exception is rethrown.
                synchronized (cacheLock) {
                    generation++;
                    cachedValues.remove(context);
                }
                postObserverTopics();
                throw exception;
            }
        }

        private boolean isThrowingExceptionsOnReadEnabled() {
            return throwingExceptionsOnReadEnabled;
        }

        /**
         * Posts under this rather than cacheLock, so listeners reacting to the event cannot block
         * cache access; each event carries the topic and null properties, and postEvent is reached
         * only when at least one topic was added.
         */
        private void postObserverTopics() {
            synchronized (this) {
                if (observerTopics != null) {
                    for (String topic : observerTopics) {
                        eventAdmin.postEvent(new Event(topic, null));
                    }
                }
            }
        }
    }

    /**
     * Static form of the default addAspect: a null hook is skipped, and a hook runs only after the
     * wrapped call succeeds.
     */
    public static <V, T> ReadWritable<V, T> addAspect(ReadWritable<V, T> readWritable,
            Writer<V, ? super T> raiseAfterRead, Writer<V, ? super T> raiseAfterWrite) {
        return new ReadWritable<V, T>() {

            @Override
            public V read(T context) throws IOException {
                V value = readWritable.read(context);
                if (raiseAfterRead != null) {
                    raiseAfterRead.write(context, value);
                }
                return value;
            }

            @Override
            public void write(T context, V value) throws IOException, IllegalArgumentException {
                readWritable.write(context, value);
                if (raiseAfterWrite != null) {
                    raiseAfterWrite.write(context, value);
                }
            }

        };
    }

    /**
     * An IOException from the reader turns into defaultValue instead of reaching the caller.
     */
    public static <T> Filter<T> asFilter(Reader<Boolean, T> reader, boolean defaultValue) {
        return new Filter<T>() {

            @Override
            public boolean accept(T e) {
                try {
                    return reader.read(e);
                } catch (IOException exception) {
                    return defaultValue;
                }
            }
        };
    }

    /**
     * Wraps filter.accept so the result is boxed; the context is the element being tested.
     */
    public static <T> Reader<Boolean, T> asReader(final Filter<T> filter) {
        return new Reader<Boolean, T>() {
            @Override
            public Boolean read(T e) {
                return filter.accept(e);
            }
        };
    }

    /**
     * Read-only adapter: read delegates, and write always throws UnsupportedOperationException.
     */
    public static <TYPE, CONTEXT> ReadWritable<TYPE, CONTEXT> asReadWritable(Reader<TYPE, CONTEXT> reader) {
        return new ReadWritable<TYPE, CONTEXT>() {
            @Override
            public TYPE read(CONTEXT context) throws IOException {
                return reader.read(context);
            }

            @Override
            public void write(CONTEXT context, TYPE value) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * One-slot hand-off that ignores the context: read blocks until a non-null value has been
     * written, and writing null makes later reads block again.
     */
    public static <T, CONTEXT> ReadWritable<T, CONTEXT> blockedReadWritable() {
        return new ReadWritable<T, CONTEXT>() {
            private final Object lock = new Object();
            private T value;

            @Override
            public final T read(CONTEXT context) throws IOException {
                synchronized (lock) {
                    // The loop re-checks after each wake-up, so spurious wake-ups or a null write
                    // return to waiting.
                    while (value == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // Interruption surfaces as an IOException that keeps the
                            // InterruptedException as its cause.
                            throw new IOException("BlockReadWritable interrpted", e);
                        }
                    }
                    return value;
                }
            }

            @Override
            public void write(CONTEXT context, T newValue) {
                synchronized (lock) {
                    value = newValue;
                    lock.notifyAll();
                }
            }
        };
    }

    /**
     * Builds a cache that never rethrows read failures. With null or empty topics no handler is
     * registered and changedTopics is ignored, so the cache is never reset by events and never
     * posts any.
     */
    public static <S, T> ReadWritable<S, T> cachedReadWritable(EventAdmin eventAdmin, ReadWritable<S, T> diligent,
            S defaultValue, boolean setInitializedOnFailedRead, String[] topics, String... changedTopics) {
        final CachedReadWritable<S, T> cached = new CachedReadWritable<>(eventAdmin, diligent, defaultValue,
                setInitializedOnFailedRead, false);
        if (topics != null && topics.length > 0) {
            // Any event on the subscribed topics clears the whole cache, for every context.
            Writer<Event, CachedReadWritable<S, T>> eventHandlerAction = new Writer<Event, CachedReadWritable<S, T>>() {
                @Override
                public void write(CachedReadWritable<S, T> cachedReadWritable, Event event) {
                    cachedReadWritable.reset();
                }
            };
            // The handler is registered through EventUtils with the cache as its target, instead
            // of the handler holding the cache itself.
            EventUtils.registerEventHandlerWeakly(cached, eventHandlerAction, eventAdmin, topics);
            for (String observe : changedTopics) {
                cached.addObserverTopic(observe);
            }
            return cached;
        }
        return cached;
    }

    public static <S, T> ReadWritable<S, T> cachedReadWritable(EventAdmin eventAdmin, ReadWritable<S, T> diligent,
            S defaultValue, String topic, String... changedTopics) {
        // Wraps the single topic in an array and caches defaultValue after a failed read.
        return cachedReadWritable(eventAdmin, diligent, defaultValue, new String[] { topic }, changedTopics);
    }

    public static <S, T> ReadWritable<S, T> cachedReadWritable(EventAdmin eventAdmin, ReadWritable<S, T> diligent,
            S defaultValue, String[] topics, String... changedTopics) {
        // Fixes setInitializedOnFailedRead to true, so a failed read is not retried until a write
        // or reset.
        return cachedReadWritable(eventAdmin, diligent, defaultValue, true, topics, changedTopics);
    }

    /**
     * Cache with no event wiring and no default: read exceptions propagate and failures are never
     * cached.
     */
    public static <S, T> ReadWritable<S, T> cachedReadWritable(ReadWritable<S, T> diligent) {
        return new CachedReadWritable<>(null, diligent, null, false, true);
    }

    public static <S, T, CONTEXT> ReadWritable<S, CONTEXT> codec(final ReadWritable<T, CONTEXT> raw,
            final Codec<T, S> codec) {
        return new ReadWritable<S, CONTEXT>() {

            @Override
            public S read(CONTEXT context) throws IOException {
                try {
                    // The read direction uses encode to turn the raw T into S, and write uses
                    // decode to go back.
                    return codec.encode(raw.read(context));
                } catch (Exception e) {
                    // Every exception is wrapped, including an IOException from raw, so callers
                    // find the original as the cause.
                    throw new IOException(e);
                }
            }

            @Override
            public void write(CONTEXT context, S value) throws IOException {
                try {
                    raw.write(context, codec.decode(value));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }

        };
    }

    public static <TYPE, CONTEXT1, CONTEXT2> ReadWritable<TYPE, CONTEXT2> concat(
            final Reader<CONTEXT1, CONTEXT2> contextReadWritable,
            final ReadWritable<TYPE, CONTEXT1> readWritable) {
        return new ReadWritable<TYPE, CONTEXT2>() {
            @Override
            public TYPE read(CONTEXT2 context) throws IOException {
                // The context reader runs first on every call; its result is the context for the
                // inner accessor.
                return readWritable.read(contextReadWritable.read(context));
            }

            @Override
            public void write(CONTEXT2 context, TYPE value) throws IOException, IllegalArgumentException {
                CONTEXT1 context1 = contextReadWritable.read(context);
                readWritable.write(context1, value);
            }
        };
    }

    public static <TYPE, CONTEXT1, CONTEXT2> ReadWritable<TYPE, CONTEXT2> concat(
            final ReadWritable<CONTEXT1, CONTEXT2> contextReadWritable,
            final ReadWritable<TYPE, CONTEXT1> readWritable) {
        return new ReadWritable<TYPE, CONTEXT2>() {
            @Override
            public TYPE read(CONTEXT2 context) throws IOException {
                return readWritable.read(contextReadWritable.read(context));
            }

            @Override
            public void write(CONTEXT2 context, TYPE value) throws IOException, IllegalArgumentException {
                CONTEXT1 context1 = contextReadWritable.read(context);
                readWritable.write(context1, value);
                // After the inner write, the derived context is written back, so changes to it are
                // kept by the outer accessor.
                contextReadWritable.write(context, context1);
            }
        };
    }

    /**
     * Always returns the same value for any context; write always throws
     * UnsupportedOperationException.
     */
    public static <T, C> ReadWritable<T, C> constant(final T value) {
        return new ReadWritable<T, C>() {
            @Override
            public T read(C context) {
                return value;
            }

            @Override
            public void write(C context, T val) {
                throw new UnsupportedOperationException();
            }
        };
    }

    public static <TYPE, CONTEXT> ReadWritable<TYPE, CONTEXT> create(Reader<TYPE, CONTEXT> reader,
            final Writer<TYPE, CONTEXT> writer) {
        return new ReadWritable<TYPE, CONTEXT>() {
            @Override
            public TYPE read(CONTEXT context) throws IOException {
                return reader.read(context);
            }

            @Override
            public void write(CONTEXT context, TYPE value) throws IOException, IllegalArgumentException {
                writer.write(context, value);
            }
        };
    }

    public static <V, T> Reader<V, T> ifThenElse(final Reader<Boolean, T> condition, final Reader<V, T> thenReader,
            final Reader<V, T> elseReader) {
        return new Reader<V, T>() {
            @Override
            public V read(T context) throws IOException {
                // The condition is evaluated on every read, and only the chosen branch is read.
                if (condition.read(context).booleanValue()) {
                    return thenReader.read(context);
                } else {
                    return elseReader.read(context);
                }
            }

        };
    }

    public static <T> ReadWritable<Boolean, T> invertedBooleanReadWritable(final ReadWritable<Boolean, T> readWritable) {
        return new ReadWritable<Boolean, T>() {

            @Override
            public Boolean read(T context) throws IOException {
                // Negates in both directions; the wrapped value and the written value must be
                // non-null to unbox.
                return !readWritable.read(context).booleanValue();
            }

            @Override
            public void write(T context, Boolean value) throws IOException, IllegalArgumentException {
                readWritable.write(context, !value.booleanValue());
            }
        };
    }

    /**
     * The context acts as the key into the given map, which is used directly, so changes show in
     * both directions.
     */
    public static <V, C> ReadWritable<V, C> mapReadWritable(final Map<C, V> map) {
        return new ReadWritable<V, C>() {
            @Override
            public V read(C key) {
                return map.get(key);
            }

            @Override
            public void write(C key, V value) {
                map.put(key, value);
            }
        };
    }

    public static <T> T readValue(Reader<? extends T, Void> reader, T defaultValue) {
        // Passes a null context, which is the only value of Void.
        return Readers.readValue(reader, null, defaultValue);
    }

    public static <T, C> ReadWritable<T, C> referenceReadWritable(T startValue) {
        return new ReadWritable<T, C>() {

            // Holds one value for all contexts; the context argument is ignored on both read and
            // write.
            private T value = startValue;

            @Override
            public T read(C context) {
                return value;
            }

            @Override
            public void write(C context, T val) {
                value = val;
            }

        };
    }

    /**
     * Static utility holder; the private constructor prevents instantiation.
     */
    private ReadWritableUtils() {
    }
}

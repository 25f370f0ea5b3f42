/*
 * Reads and writes a whole map by handing each key to its own ReadWritable, passing the same
 * context to each one. read builds a new map with one entry for each key of the constructor's map.
 * write goes through the entries of the given map and sends each value to the delegate registered
 * for its key. The map that read returns uses the optional comparator for equals but keeps the
 * inherited hashCode.
 */
package com.garrolor.dt.commons.io;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapReadWriteable<KEY, VALUE, CONTEXT> implements ReadWritable<Map<KEY, VALUE>, CONTEXT> {

    /**
     * HashMap whose equality compares values with the outer comparator when one is set; it reads
     * the outer comparator field, so it exists only inside an instance.
     */
    private class ComparedMap extends HashMap<KEY, VALUE> {
        private static final long serialVersionUID = 1L;

        public ComparedMap(int initialCapacity) {
            super(initialCapacity);
        }

        @Override
        public boolean equals(Object o) {
            if (comparator == null) {
                return super.equals(o);
            }
            if (o == this) {
                return true;
            }
            if (!(o instanceof Map<?, ?>)) {
                return false;
            }
            @SuppressWarnings("unchecked")
            Map<KEY, VALUE> m = (Map<KEY, VALUE>) o;
            if (m.size() != size()) {
                return false;
            }
            try {
                Iterator<Entry<KEY, VALUE>> i = entrySet().iterator();
                while (i.hasNext()) {
                    Entry<KEY, VALUE> e = i.next();
                    KEY key = e.getKey();
                    VALUE value = e.getValue();
                    if (value == null) {
                        // A null value matches only if the other map holds the same key mapped to
                        // null; a missing key also gives null from get, so containsKey tells the
                        // two apart.
                        if (m.get(key) != null || !m.containsKey(key)) {
                            return false;
                        }
                    } else {
                        // The comparator receives the other map's value for the key, which is null
                        // when the key is absent there.
                        if (comparator.compare(value, m.get(key)) != 0) {
                            return false;
                        }
                    }
                }
            } catch (ClassCastException e) {
                // A comparator or map lookup that rejects the other map's types counts as unequal
                // instead of throwing.
                return false;
            } catch (NullPointerException e) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    private final Map<KEY, ReadWritable<VALUE, CONTEXT>> readWritables;
    private final Comparator<VALUE> comparator;

    public MapReadWriteable(Map<KEY, ReadWritable<VALUE, CONTEXT>> readWritables) {
        this(readWritables, null);
    }

    /**
     * Instantiates a new map read writable.
     *
     * @param readWritables
     * the read writables
     * @param comparator
     * the comparator
     */
    public MapReadWriteable(Map<KEY, ReadWritable<VALUE, CONTEXT>> readWritables, Comparator<VALUE> comparator) {
        this.readWritables = readWritables;
        this.comparator = comparator;
    }

    @Override
    public final Map<KEY, VALUE> read(CONTEXT context) throws IOException {
        // Presized to the number of delegates, because the result gets exactly one entry per
        // registered key.
        Map<KEY, VALUE> map = new ComparedMap(readWritables.size());
        for (Map.Entry<KEY, ReadWritable<VALUE, CONTEXT>> e : readWritables.entrySet()) {
            // Delegates are read in the iteration order of readWritables; an IOException from any
            // delegate aborts the whole read.
            map.put(e.getKey(), e.getValue().read(context));
        }
        return map;
    }

    @Override
    public final void write(CONTEXT context, Map<KEY, VALUE> value) throws IOException, IllegalArgumentException {
        for (Map.Entry<KEY, VALUE> e : value.entrySet()) {
            // Every key of the given map must have a delegate in readWritables; registered keys
            // that are absent from the given map are not written at all.
            readWritables.get(e.getKey()).write(context, e.getValue());
        }
    }
}

/*
 * Static helpers for Java collections: null-to-empty guards, filtering, converting,
 * order-sensitive and order-free comparison, and live views. The view methods (view, viewSet,
 * viewMap, union) wrap a backing collection or map and read through it on every call. Values are
 * converted by the package-level convert helper, which maps null to null and logs and returns null
 * when a converter throws. The batch convert methods instead copy results into a caller-supplied
 * collection and skip elements whose conversion throws. Two shared empty instances back
 * emptyBidirectionalMap and emptyMultiMap through unchecked casts.
 */
package com.garrolor.dt.commons.collections;

import com.garrolor.dt.commons.lang.Converter;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.lang.IteratorUtils;
import com.garrolor.dt.commons.lang.ValueEquals;
import com.garrolor.dt.commons.logging.LogHelper;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class CollectionHelper {

    /**
     * Shared by every caller of emptyBidirectionalMap(); the unchecked cast there fits any type
     * arguments because the map holds no entries.
     */
    public static final BidirectionalMap<?, ?> EMPTY_BIDIRECTIONALMAP = new EmptyBidirectionalMap<>();
    /**
     * Shared by every caller of emptyMultiMap(); its three factories below return only immutable
     * empty JDK collections.
     */
    public static final MultiMap<?, ?, ? extends Set<?>> EMPTY_MULTIMAP = new EmptyMultiMap();

    private static class EmptyMultiMap extends AbstractMultiMap<Object, Object, Set<Object>> {

        @Override
        protected Map<Object, Set<Object>> createBackingMap() {
            return Collections.emptyMap();
        }

        @Override
        protected Set<Object> createEmptyCollection() {
            return Collections.emptySet();
        }

        @Override
        protected Set<Object> createValueCollection() {
            return Collections.emptySet();
        }

    }

    /**
     * entrySet is always empty, so AbstractMap reports size 0 and get returns null for every key.
     */
    private static class EmptyBidirectionalMap<K, V> extends AbstractMap<K, V> implements BidirectionalMap<K, V> {

        @Override
        public Set<java.util.Map.Entry<K, V>> entrySet() {
            return Collections.emptySet();
        }

        @Override
        public K getKey(V value) {
            return null;
        }
    }

    private CollectionHelper() {
        // nothing here
    }

    /**
     * Returns the same list so calls can be chained; a null element is silently dropped.
     */
    public static <E> List<E> addIfNotNull(List<E> list, E element) {
        if (element != null) {
            list.add(element);
        }

        return list;
    }

    @SafeVarargs
    public static <T, COLLECTION extends Collection<T>> COLLECTION applyFilters(final COLLECTION collection, final Filter<? super T>... filters) {
        for (Filter<? super T> filter : filters) {
            Iterator<T> iterator = collection.iterator();

            while (iterator.hasNext()) {
                if (!filter.accept(iterator.next())) {
                    iterator.remove();
                }
            }
        }

        return collection;
    }

    /**
     * Added to help the compiler to deduce the component type of an array.
     */
    @SafeVarargs
    public static <E> E[] asArray(final E... elements) {
        return elements;
    }

    @SafeVarargs
    public static <E> Set<E> asOrderedSet(final E... elements) {
        return Arrays.stream(elements).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @SafeVarargs
    public static <E> Set<E> asSet(final E... elements) {
        return Arrays.stream(elements).collect(Collectors.toSet());
    }

    public static <ORIGINAL, NEW, COLLECTION extends Collection<? super NEW>> COLLECTION convert(final Converter<ORIGINAL, NEW> converter,
            final Collection<? extends ORIGINAL> originalValues,
            final COLLECTION newCollection) {
        // A null filter means every element is accepted.
        return convert(converter, originalValues, null, newCollection);
    }

    public static <ORIGINAL, NEW, COLLECTION extends Collection<? super NEW>> COLLECTION convert(final Converter<ORIGINAL, NEW> converter,
            final Collection<? extends ORIGINAL> originalValues,
            final Filter<ORIGINAL> filter,
            final COLLECTION newCollection) {
        // A null source leaves newCollection untouched and returns it. Null elements are passed to
        // the converter as they are, unlike the two-argument convert helper at the end of this
        // class.
        if (originalValues != null) {
            for (ORIGINAL originalValue : originalValues) {

                if ((filter == null) || filter.accept(originalValue)) {
                    // If the converter or add throws, the error is logged and only that element is
                    // skipped, so the result can be shorter than the input.
                    try {
                        newCollection.add(converter.convert(originalValue));
                    } catch (Exception e) {
                        LogHelper.error(CollectionHelper.class, e, "Error when converting %s!", originalValue);
                    }
                }
            }
        }

        return newCollection;
    }

    public static <ORIGINAL, NEW, COLLECTION extends Collection<? super NEW>> COLLECTION convertOrNull(final Converter<ORIGINAL, NEW> converter,
            final Collection<? extends ORIGINAL> originalValues,
            final Filter<ORIGINAL> filter,
            final Supplier<COLLECTION> collectionFactory) {
        // Null input returns null without calling the factory; an empty input returns a fresh
        // empty collection.
        if (originalValues == null) {
            return null;
        }

        return convert(converter, originalValues, filter, collectionFactory.get());
    }

    @SuppressWarnings("unchecked")
    public static <K, V> BidirectionalMap<K, V> emptyBidirectionalMap() {
        return (BidirectionalMap<K, V>) EMPTY_BIDIRECTIONALMAP;
    }

    @SuppressWarnings("unchecked")
    public static <KEY, VALUE, COLLECTION extends Set<VALUE>> MultiMap<KEY, VALUE, COLLECTION> emptyMultiMap() {
        return (MultiMap<KEY, VALUE, COLLECTION>) EMPTY_MULTIMAP;
    }

    public static <T> boolean equals(final Collection<? extends T> collection1, final Collection<? extends T> collection2) {
        if (collection1 == collection2) {
            return true;
        }

        if ((collection1 == null) || (collection2 == null)) {
            return false;
        }

        // Equal sizes guarantee that iter2 has an element for every step of iter1.
        if (collection1.size() != collection2.size()) {
            return false;
        }

        Iterator<? extends T> iter1 = collection1.iterator();
        Iterator<? extends T> iter2 = collection2.iterator();

        while (iter1.hasNext()) {
            T obj1 = iter1.next();
            T obj2 = iter2.next();

            if (obj1 == obj2) {
                continue;
            }

            // At this point obj1 and obj2 differ by reference; a null obj2 against a non-null obj1
            // is left to obj1.equals(null).
            if (obj1 == null) {
                return false;
            }

            if (!obj1.equals(obj2)) {
                return false;
            }
        }

        return true;
    }

    public static <T> boolean equalsIgnoreOrder(final Collection<? extends T> collection1, final Collection<? extends T> collection2) {
        // Each collection is loaded into a bag and the bags are compared, so the order of elements
        // does not matter.
        final Bag<T> bag1 = Bags.<T> hashBag(collection1);
        final Bag<T> bag2 = Bags.<T> hashBag(collection2);

        return bag1.equals(bag2);
    }

    public static <E> List<E> getDifferenceList(final Collection<E> collection, final Collection<?> collectionToSubtract) {
        // Keeps the order and duplicates of collection. Each element costs one contains call on
        // collectionToSubtract, so a List there means a linear scan per element.
        return collection.stream().filter(t -> !collectionToSubtract.contains(t)).collect(Collectors.toList());
    }

    public static <E> List<E> getFilteredList(final Collection<E> originalCollection, final Filter<? super E> filter) {
        if (filter == null) {
            // With no filter the caller's own List instance comes back, not a copy, so changes to
            // the result change the original; other collections are copied into an ArrayList.
            if (originalCollection instanceof List) {
                return (List<E>) originalCollection;
            } else {
                return new ArrayList<>(originalCollection);
            }
        }

        return originalCollection.stream().filter(given -> (filter.accept(given))).collect(Collectors.toList());
    }

    public static <K, V> Map<K, V> getFilteredMap(final Map<K, V> originalMap, final Filter<Entry<K, V>> filter) {
        if (filter == null) {
            // With no filter the original map itself is returned; otherwise a new HashMap is
            // built, which does not keep the original iteration order.
            return originalMap;
        }

        final Map<K, V> resultMap = new HashMap<>();

        for (Entry<K, V> element : originalMap.entrySet()) {
            if (filter.accept(element)) {
                resultMap.put(element.getKey(), element.getValue());
            }
        }

        return resultMap;
    }

    public static <E> E getFirstMatch(final Collection<E> collection, final Filter<? super E> filter) {
        if ((collection == null) || collection.isEmpty()) {
            return null;
        }

        // The collection is known to be non-empty here, so someone() finds an element.
        if (filter == null) {
            return someone(collection);
        }

        // Returns the first accepted element in iteration order, or null when none is accepted.
        return collection.stream().filter(given -> (filter.accept(given))).findFirst().orElse(null);
    }

    @SafeVarargs
    public static <T> Collection<T> getSumCollection(final Collection<T>... collections) {
        // The result is a live union view, not a copy.
        return union(Arrays.asList(collections));
    }

    public static <K, V> Map<K, V> hashMap(ToIntFunction<K> hashFunction, BiPredicate<K, K> equalsPredicate) {
        // Hashing and equality of keys come from the two functions; the new HashMap is only the
        // storage handed to NFMap.
        return new NFMap<>(hashFunction,
                equalsPredicate,
                new HashMap<>());
    }

    public static <K, V> Map<K, V> linkedHashMap(ToIntFunction<K> hashFunction, BiPredicate<K, K> equalsPredicate) {
        return new NFMap<>(hashFunction,
                equalsPredicate,
                new LinkedHashMap<>());
    }

    public static <K, V> Map<K, V> linkedIdentityHashMap() {
        // Keys are compared by reference and hashed with System.identityHashCode, so two equal but
        // distinct key objects stay separate entries. The storage is a LinkedHashMap.
        return linkedHashMap(System::identityHashCode, (w1, w2) -> w1 == w2);
    }

    public static <T> Collection<T> nullToEmpty(final Collection<T> collection) {
        if (collection == null) {
            return Collections.<T> emptySet();
        } else {
            return collection;
        }
    }

    public static <T> List<T> nullToEmpty(final List<T> list) {
        if (list == null) {
            return Collections.<T> emptyList();
        } else {
            return list;
        }
    }

    public static <K, V> Set<Entry<K, V>> nulltoEmptyEntrySet(Map<K, V> map) {
        if (map == null) {
            return Collections.<Entry<K, V>> emptySet();
        }

        final Set<Entry<K, V>> set = map.entrySet();

        // Also guards a map implementation whose entrySet() returns null.
        if (set == null) {
            return Collections.<Entry<K, V>> emptySet();
        } else {
            return set;
        }
    }

    public static <T> Collection<T> nullToEmptyUnmodifiableCollection(final Collection<T> collection) {
        if (collection == null) {
            return Collections.<T> emptySet();
        } else {
            // A read-only wrapper that still reflects later changes to the original collection.
            return Collections.<T> unmodifiableCollection(collection);
        }
    }

    public static <T> List<T> nullToEmptyUnmodifiableList(final List<T> list) {
        if (list == null) {
            return Collections.<T> emptyList();
        } else {
            return Collections.<T> unmodifiableList(list);
        }
    }

    public static Collection<Integer> range(final int first, final int last) {
        // Both ends are inclusive and the boxed list is built at once: range(2, 4) gives [2, 3,
        // 4], and first greater than last gives an empty list.
        return Collections.unmodifiableList(IntStream.rangeClosed(first, last).boxed().collect(Collectors.toList()));

    }

    public static <T> Collection<T> singletonOrEmpty(final T element) {
        return (element != null) ? Collections.singleton(element) : Collections.<T> emptySet();
    }

    public static <T> T someone(final Collection<T> collection) {
        // Returns the first element in iteration order. An empty collection makes Optional.get
        // throw NoSuchElementException, and a null first element makes findFirst throw
        // NullPointerException.
        return collection.stream().findFirst().get();
    }

    public static <T> T someoneOrElse(final Collection<T> collection, final Supplier<T> elseSupplier) {
        // The assert is checked only when assertions are enabled.
        assert (elseSupplier != null) : "elseSupplier is expected to be != null;";

        if (collection == null) {
            return elseSupplier.get();
        }

        // Uses the iterator rather than a stream, so a null first element is returned as null
        // instead of throwing.
        Iterator<T> iterator = collection.iterator();

        if (iterator.hasNext()) {
            return iterator.next();
        } else {
            return elseSupplier.get();
        }
    }

    public static <T> T someoneOrNull(final Collection<T> collection) {
        // Null is returned for a null collection, an empty one, or a null first element.
        return someoneOrElse(collection, () -> null);
    }

    /**
     * Transform a {@link java.util.Collection Collection} to an array of primitive double type
     *
     * @param collection
     *            Collection of at least java.lang.Number
     * @return an array of primitive type double
     * @throws NullPointerException
     *             if the passed collection is null
     */
    public static <T extends Number> double[] toPrimitiveDoubleArray(final Collection<T> collection) throws NullPointerException {
        // The size is read once, and the loop runs exactly that many next() calls. A null element
        // throws NullPointerException from doubleValue().
        double[] a = new double[collection.size()];

        Iterator<T> iter = collection.iterator();

        for (int i = 0; i < a.length; i++) {
            a[i] = iter.next().doubleValue();
        }

        return a;
    }

    /**
     * Like {@link #equals(Collection, Collection)}, order-sensitive and element by element, but the
     * elements are compared with {@link ValueEquals#valueEquals(Object)}. Two nulls are equal; one
     * null is not.
     */
    public static boolean valueEquals(final Collection<? extends ValueEquals> collection1,
            final Collection<? extends ValueEquals> collection2) {
        if (collection1 == collection2) {
            return true;
        }
        // The size check guarantees that iter2 has an element for each obj1.
        if ((collection1 == null) || (collection2 == null) || (collection1.size() != collection2.size())) {
            return false;
        }
        final Iterator<? extends ValueEquals> iter2 = collection2.iterator();
        for (final ValueEquals obj1 : collection1) {
            final ValueEquals obj2 = iter2.next();
            if (obj1 == obj2) {
                continue;
            }
            if ((obj1 == null) || !obj1.valueEquals(obj2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two maps are value-equal when they hold the same keys (by equals) and the values of each key
     * are value-equal ({@link ValueEquals#valueEquals(Object)}). Two nulls are equal; one null is
     * not.
     */
    public static boolean valueEquals(final Map<?, ? extends ValueEquals> map1, final Map<?, ? extends ValueEquals> map2) {
        if (map1 == map2) {
            return true;
        }
        if ((map1 == null) || (map2 == null) || (map1.size() != map2.size())) {
            return false;
        }
        for (final Entry<?, ? extends ValueEquals> entry : map1.entrySet()) {
            // containsKey is needed because get returns null for a missing key. Without it,
            // {k=null} and {j=null} would pass, since value1 == value2 == null.
            if (!map2.containsKey(entry.getKey())) {
                return false;
            }
            final ValueEquals value1 = entry.getValue();
            final ValueEquals value2 = map2.get(entry.getKey());
            if (value1 == value2) {
                continue;
            }
            if ((value1 == null) || !value1.valueEquals(value2)) {
                return false;
            }
        }
        return true;
    }

    public static <T> Collection<T> union(final Collection<? extends Collection<? extends T>> collections) {
        // The view is live: each iterator() call takes fresh iterators from the current
        // collections, and each size() call sums their current sizes. Duplicates across
        // collections are kept.
        return new AbstractCollection<T>() {
            @Override
            public Iterator<T> iterator() {
                // One iterator is taken from each collection up front and then chained in the
                // order of collections.
                Collection<Iterator<? extends T>> iterators = new ArrayList<>(collections.size());

                for (Collection<? extends T> col : collections) {
                    iterators.add(col.iterator());
                }

                return IteratorUtils.chainIterator(iterators);
            }

            @Override
            public int size() {
                int size = 0;

                for (Collection<? extends T> col : collections) {
                    size += col.size();
                }

                return size;
            }
        };
    }

    public static <X, Y> Collection<Y> view(final Collection<? extends X> collection, final Converter<X, Y> converter) {
        // A null source yields an immutable empty set.
        if(collection == null) {
            return Collections.emptySet();
        }

        // The view is live and converts on every next(), so iterating twice runs the converter
        // twice. Null elements and failed conversions both appear as null, remove() deletes from
        // the backing collection, and size comes from the backing collection.
        return new AbstractCollection<Y>() {
            @Override
            public Iterator<Y> iterator() {
                final Iterator<? extends X> backIterator = collection.iterator();

                return new Iterator<Y>() {
                    @Override
                    public boolean hasNext() {
                        return backIterator.hasNext();
                    }

                    @Override
                    public Y next() {
                        return convert(converter, backIterator.next());
                    }

                    @Override
                    public void remove() {
                        backIterator.remove();
                    }
                };
            }

            @Override
            public int size() { return collection.size(); }
        };
    }

    public static <X, Y, Z>  Map<X, Z> viewMap(final Map<X, Y> map, final Converter<Y, Z> valueConverter) {
        if(map == null) {
            return Collections.emptyMap();
        }

        // Each wrapped entry converts its value on every getValue() call; setValue is unsupported.
        final Converter<Entry<X, Y>, Entry<X, Z>> entryConverter = originalValue ->  new Entry<X, Z>() {

            @Override
            public X getKey() {
                return originalValue.getKey();
            }

            @Override
            public Z getValue() {
                return convert(valueConverter, originalValue.getValue());
            }

            @Override
            public Z setValue(Z value) {
                throw new UnsupportedOperationException();
            }
        };

        // Keys pass through unchanged and values are converted on each read. put and putAll throw,
        // but clear, remove and removals through keySet change the backing map.
        return new Map<X, Z>() {
            @Override
            public void clear() { map.clear(); }

            @Override
            public boolean containsKey(Object key) { return map.containsKey(key); }

            // Scans every value and converts it before comparing, so the cost is linear and the
            // converter runs for each value.
            @Override
            public boolean containsValue(Object value) { return values().contains(value); }

            @Override
            public Set<Entry<X, Z>> entrySet() {
                return viewSet(map.entrySet(), entryConverter);
            }

            @Override
            public Z get(Object key) {
                return convert(valueConverter, map.get(key));
            }

            @Override
            public boolean isEmpty() {
                return map.isEmpty();
            }

            @Override
            public Set<X> keySet() { return map.keySet(); }

            @Override
            public Z put(X key, Z value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void putAll(Map<? extends X, ? extends Z> m) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Z remove(Object key) {
                // The entry is removed from the backing map, and its old value comes back
                // converted, or null if absent.
                return convert(valueConverter, map.remove(key));
            }

            @Override
            public int size() {
                return map.size();
            }

            @Override
            public Collection<Z> values() {
                return view(map.values(), valueConverter);
            }
        };
    }

    public static <X, Y> Set<Y> viewSet(final Collection<X> collection, final Converter<X, Y> converter) {
        if(collection == null) {
            return Collections.emptySet();
        }

        // Works like view, but as an AbstractSet, so equals and hashCode follow Set rules over the
        // converted elements.
        return new AbstractSet<Y>() {
            @Override
            public Iterator<Y> iterator() {
                final Iterator<? extends X> backIterator = collection.iterator();

                return new Iterator<Y>() {
                    @Override
                    public boolean hasNext() {
                        return backIterator.hasNext();
                    }

                    @Override
                    public Y next() {
                        return convert(converter, backIterator.next());
                    }

                    @Override
                    public void remove() {
                        backIterator.remove();
                    }
                };
            }

            @Override
            public int size() { return collection.size(); }
        };
    }

    static <X, Y> Y convert(Converter<X, Y> converter, X value) {
        // The converter is never called for null. A thrown exception is logged and turned into
        // null, so callers cannot tell a failed conversion from a null input.
        if(value == null) {
           return null;
        }

        try {
            return converter.convert(value);
        } catch (Exception e) {
            LogHelper.error(CollectionHelper.class, e, "Error when converting %s!", value);
            return null;
        }
    }
}

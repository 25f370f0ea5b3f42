package com.garrolor.dt.commons.date;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Instance of: {@link Object}
 * Utilities for handling time separator.
 *
 */
public final class TimeSeparatorUtils {

    /**
     * Implements a simple comparator for dates.
     */
    private static class KeyComparator
    implements Comparator<String>, Serializable {
        /**
         * The serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The used date format.
         */
        private final DateFormat dateFormat;

        /**
         * Constructor.
         *
         * @param dateFormat the date format to use for the comparison.
         */
        protected KeyComparator(final DateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public int compare(
                final String o1,
                final String o2) {
            // try to parse
            try {
                // Keys are ordered by the parsed date, not by string order. Two keys that parse to
                // the same instant count as equal. A key the format cannot parse makes the
                // comparison throw.
                return this.dateFormat.parse(o1)
                        .compareTo(this.dateFormat.parse(o2));
            } catch (ParseException e) {
                // error - use wrapper
                throw new WrappedRuntimeException(e);
            }
        }
    }

    /**
     * Empty private constructor.
     */
    private TimeSeparatorUtils() { };

    /**
     * Returns the difference in days including both specified dates.
     * E.g. same date => 1 or from 15. April 2013 until 18. April 2013
     * (result = 4)
     *
     * @param from the begin date.
     * @param to the end date (might be the same as begin date).
     *
     * @return the difference including both specified dates (begin AND end date)
     *         These can be the same as then it is 1. This value can be negative.
     */
    public static int getDateDifference(
            final Date from,
            final Date to) {
        Calendar fromCal = new GregorianCalendar();
        fromCal.setTime(from);
        Calendar toCal = new GregorianCalendar();
        toCal.setTime(to);
        // Integer division truncates toward zero, so partial days are dropped before the +1. For
        // 10:00 to 09:00 on the next day, 23 hours give 0 + 1 = 1. For 18 April back to 15 April,
        // -3 + 1 gives -2.
        long diff = toCal.getTimeInMillis() - fromCal.getTimeInMillis();
        // compare local wall-clock times so that daylight-saving shifts do not shorten a day
        diff += (toCal.get(Calendar.ZONE_OFFSET) + toCal.get(Calendar.DST_OFFSET))
                - (fromCal.get(Calendar.ZONE_OFFSET) + fromCal.get(Calendar.DST_OFFSET));
        // milliseconds per day
        return (int) ((diff / 86400000L) + 1);
    }

    /**
     * Returns the number of whole units of the given calendar field between
     * the two specified dates.
     * On the same date it will be 0.
     *
     * <p>e.g. from 15. April 2017 to 15. April 2020 with
     * <code>Calendar.YEAR</code> the result is 3.
     * </p>
     *
     * @param from the begin date.
     * @param to the end date.
     * @param calField the type of calendar fields, e.g. <code>Calendar.YEAR</code>.
     *
     * @return the number of whole units of the given calendar field between
     *         the two specified dates. This value is never negative.
     */
    public static int getDifference(
            final Date from,
            final Date to,
            final int calField) {
        Calendar fromCal = new GregorianCalendar();
        fromCal.setTime(from);
        Calendar toCal = new GregorianCalendar();
        toCal.setTime(to);
        int count = 0;
        // setup calendar interval
        fromCal.add(calField, 1);
        // The "<=" counts a unit that ends exactly on the end date. For 15 April 2017 to 15 April
        // 2020 with YEAR, the checks at 2018, 2019 and 2020 pass and 2021 stops, giving 3. If the
        // end date lies before the start, the loop never runs and the result is 0.
        while (fromCal.compareTo(toCal) <= 0) {
            count++;
            fromCal.add(calField, 1);
        }
        return count;
    }

    /**
     * Separates the {@link Collection} by the given date format and date
     * provider converter.
     *
     * @param collection the collection.
     * @param dateFormat the date format.
     * @param dateProviderConverter - the {@link DateProviderConverter}.
     *
     * @param <T> the entry type in the collection.
     *
     * @throws NullPointerException if date format or converter are
     * NULL.
     *
     * @return the separator {@link SortedMap}.
     */
    public static <T> SortedMap<String, List<T>> getTimeSeparatedMap(
            final Collection<? extends T> collection,
            final DateFormat dateFormat,
            final DateProviderConverter<T> dateProviderConverter)
            throws NullPointerException {
        // verify arguments
        Verify.notNull("dateFormat", dateFormat);
        // Both arguments are checked before the null-collection shortcut. A null format or
        // converter therefore throws even when the collection is null.
        Verify.notNull("converter", dateProviderConverter);

        // init map with fitting sorter.
        SortedMap<String, List<T>> sortedMap =
                new TreeMap<String, List<T>>(new KeyComparator(dateFormat));

        // if the collection is null no separation is needed
        if (collection == null) {
            // A null collection yields an empty map that still carries the date comparator.
            return sortedMap;
        }

        // separate the elements by their date
        for (final T object : collection) {
            // Every element whose date formats to the same string lands in one bucket. With a
            // "yyyy-MM" format, all dates in one month share a key.
            String key = dateFormat.format(
                    dateProviderConverter.convert(object).getDate());
            if (!sortedMap.containsKey(key)) {
                sortedMap.put(key, new ArrayList<T>());
            }
            sortedMap.get(key).add(object);
        }
        return sortedMap;
    }

    /**
     * Separates the {@link Collection} by the given date format.
     *
     * @param collection the collection.
     * @param dateFormat The date format.
     *
     * @param <T> the entry type in the collection that has to be a
     *            {@link DateProvider}.
     *
     * @throws NullPointerException if date format is NULL.
     *
     * @return the separator {@link SortedMap}.
     */
    public static <T extends DateProvider> SortedMap<String, List<T>> getTimeSeparatedMap(
            final Collection<T> collection,
            final DateFormat dateFormat)
            throws NullPointerException {
        return getTimeSeparatedMap(collection, dateFormat,
                new DateProviderConverter<T>() {
            @Override
            public DateProvider convert(final T object) {
                // T is itself a DateProvider, so each element serves as its own date source.
                return object;
            }
        });
    }

    /**
     * Separates the {@link Collection} by the given date format and calculates
     * per separator the mean for the given values contained in the objects.
     *
     * @param collection the collection.
     * @param dateFormat the date format.
     * @param valueDateProviderConverter - the {@link ValueDateProviderConverter}.
     *
     * @param <T> the entry type in the collection.
     * @param <N> the number type of the value.
     *
     * @throws NullPointerException if date format or converter are NULL.
     *
     * @return the separator {@link SortedMap}.
     */
    public static <T, N extends Number> SortedMap<String, BigDecimal> getTimeSeparatedMeanMap(
            final Collection<? extends T> collection,
            final DateFormat dateFormat,
            final ValueDateProviderConverter<T, N> valueDateProviderConverter)
            throws NullPointerException {
        // verify arguments
        Verify.notNull("dateFormat", dateFormat);
        Verify.notNull("converter", valueDateProviderConverter);

        // init map with fitting sorter.
        SortedMap<String, BigDecimal> sortedMeanMap =
                new TreeMap<String, BigDecimal>(new KeyComparator(dateFormat));

        // get the separated map
        Map<String, List<T>> separated =
                getTimeSeparatedMap(collection, dateFormat, valueDateProviderConverter);
        // calculate the mean per separated date
        for (Map.Entry<String, List<T>> separatedEntry : separated.entrySet()) {
            // calculate mean
            BigDecimal sum = BigDecimal.fromNumber(0.0);

            List<T> separatedList = separatedEntry.getValue();
            // Lists are created only when an element is added, so the size is at least 1 and the
            // division below never divides by zero.
            assert separatedList.size() > 0 : "did not expect an empty list here";
            for (T object : separatedList) {
                sum = sum.add(valueDateProviderConverter.convert(object).getValue());
            }
            // The mean is the bucket sum divided by the element count. Values 2, 4 and 9 in one
            // bucket give 15 / 3 = 5.
            sortedMeanMap.put(separatedEntry.getKey(),
                    sum.divide(Integer.valueOf(separatedList.size())));
        }
        return sortedMeanMap;
    }

    /**
     * Separates the {@link Collection} by the given date format and calculates
     * per separator the mean for the given values contained in the objects.
     *
     * @param collection the collection.
     * @param dateFormat the date format.
     *
     * @param <T> the entry type in the collection that need to be a
     *            {@link ValueDateProvider}.
     *
     * @throws NullPointerException if date format is NULL.
     *
     * @return the separator {@link SortedMap}.
     */
    public static <T extends Number> SortedMap<String, BigDecimal> getTimeSeparatedMeanMap(
            final Collection<? extends ValueDateProvider<T>> collection,
            final DateFormat dateFormat)
            throws NullPointerException {
        return getTimeSeparatedMeanMap(collection, dateFormat,
                new ValueDateProviderConverter<ValueDateProvider<T>, T>() {
                    @Override
                    public ValueDateProvider<T> convert(
                            ValueDateProvider<T> object) {
                        // Each element already supplies both its date and its value, so it is
                        // returned unchanged.
                        return object;
                    }
                });
    }
}

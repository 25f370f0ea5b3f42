package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles GCT output depth issues.
 * A graphic card table (GCT) influences the driving level that is set internal to the graphic card for a given gamma.
 */
public abstract class GctOutputDepth {

    /**
     * Shared instances created at class load. None of these classes override equals, so compare
     * against these constants rather than new instances.
     */
    public static final GctOutputDepth _8BIT = new DefaultGctOutputDepth(8);
    /**
     * Max value 1020 gives 1021 distinct levels, 0..1020.
     */
    public static final GctOutputDepth _9DOT5BIT = new MaxValueGctOutputDepth(1020);
    public static final GctOutputDepth _10BIT = new DefaultGctOutputDepth(10);
    public static final GctOutputDepth _10DOT5BIT_HIRES = new MaxValueGctOutputDepth(2040);
    /**
     * Output depth with 1536 valid values in the range 0..2047; two of every eight values are omitted.
     */
    public static final GctOutputDepth _10DOT5BIT_DAL = new GctOutputDepth() {

        /**
         * Lazily computed list of valid values.
         */
        private List<Integer> validValues;

        /**
         * @see com.garrolor.dt.commons.environment.GctOutputDepth#convertToAbsoluteDrivingLevel(RelativeDrivingLevel)
         * @param relativeDrivingLevel to convert
         * @return converted absolute driving level
         */
        @Override
        public int convertToAbsoluteDrivingLevel(final RelativeDrivingLevel relativeDrivingLevel)
                throws IllegalArgumentException {
            // get index of the requested value relative to all valid values
            final int index =
                    (int) ((relativeDrivingLevel.getValue().doubleValue() * getMaxAbsoluteDrivingLevel() / 100.0d) + 0.5);
            // return the nth valid value
            return getValidValues().get(index);
        }

        @Override
        public RelativeDrivingLevel convertToRelativeDrivingLevel(final int absoluteDrivingLevel) {
            // Linear search over 1536 entries. Skipped levels such as 4 and 5 are rejected.
            final int i = getValidValues().indexOf(absoluteDrivingLevel);
            if (i < 0) {
                throw new IllegalArgumentException("can't encode absoluteDrivingLevel " + absoluteDrivingLevel);
            }
            return new RelativeDrivingLevel((double) i * 100.0 / (double) getMaxAbsoluteDrivingLevel());
        }

        /**
         * @see com.garrolor.dt.commons.environment.GctOutputDepth#getMaxAbsoluteDrivingLevel()
         * @return the maximum absolute driving level.
         */
        @Override
        public int getMaxAbsoluteDrivingLevel() {
            return 1535;
        }

        @Override
        public int getNumberOfDistinctValues() {
            return 1536;
        }

        @Override
        public List<Integer> getValidValues() {
            // Built once and then returned as the same shared list on every call.
            if (validValues == null) {
                validValues = new ArrayList<Integer>(getNumberOfDistinctValues());
                for (int i = 0; i < 2048; i++) {
                    // Java's % keeps the sign, so 0..3 give -4..-1 and stay valid. 4, 5, 12, 13,
                    // ... give 0 or 1 and are skipped: 2048 - 2 * 256 = 1536 values.
                    final int tmp = (i - 4) % (1 << 3);
                    if (!((tmp == 0) || (tmp == 1))) {
                        validValues.add(i);
                    }
                }
            }
            return validValues;
        }

        @Override
        public int convertToAbsoluteDrivingLevel(final RelativeDrivingLevel relativeDrivingLevel,
                final double offset) throws IllegalArgumentException {
            final double max = getMaxAbsoluteDrivingLevel();
            // Truncates the index after adding the offset, clamps it to 0..1535 and returns that valid value.
            return getValidValues().get((int) Math.max(0.0d,
                    Math.min(max, (relativeDrivingLevel.getValue().doubleValue() * max / 100.0d) + offset)));
        }

    };
    public static final GctOutputDepth _11DOT5BIT = new MaxValueGctOutputDepth(3060);
    public static final GctOutputDepth _11DOT9BIT = new MaxValueGctOutputDepth(4092);
    public static final GctOutputDepth _12BIT = new DefaultGctOutputDepth(12);
    public static final GctOutputDepth _8D4BIT = new MaxValueGctOutputDepth(4080);
    public static final GctOutputDepth _13BIT = new MaxValueGctOutputDepth(8184);
    public static final GctOutputDepth _16BIT = new DefaultGctOutputDepth(16);

    /**
     * Constructor.
     */
    protected GctOutputDepth() {
    }

    /**
     * Convert a relative driving level into an absolute driving level.
     * @param relativeDrivingLevel to convert
     * @return converted absolute driving level
     */
    public abstract int convertToAbsoluteDrivingLevel(RelativeDrivingLevel relativeDrivingLevel)
            throws IllegalArgumentException;

    /**
     * @param relativeDrivingLevel to convert
     * @param offset offset to increase default rounding
     * @return converted absolute driving level
     */
    public abstract int convertToAbsoluteDrivingLevel(
            RelativeDrivingLevel relativeDrivingLevel,
            double offset) throws IllegalArgumentException;

    /**
     * Convert an absolute driving level into a relative driving level.
     * @param absoluteDrivingLevel to convert
     * @return converted relative driving level
     */
    public abstract RelativeDrivingLevel convertToRelativeDrivingLevel(int absoluteDrivingLevel);

    /**
     * @return the maximum absolute driving level.
     */
    public abstract int getMaxAbsoluteDrivingLevel();

    /**
     * @return the number of <b>distinct</b> absolute driving levels possible for that output depth.
     */
    public abstract int getNumberOfDistinctValues();

    /**
     * Return the list of valid GCT values for this depth.
     * @return valid values in this {@link GctOutputDepth}
     */
    public abstract List<Integer> getValidValues();

    /**
     * Calculates the list of valid GCT values for a given number of distinct values.
     * @param numberOfDistinctValues number of distinct values
     * @return list of values {0, 1, .. numberOfDistinctValues - 1}
     */
    protected static final List<Integer> getValidValues(final int numberOfDistinctValues) {
        // For example 4 gives [0, 1, 2, 3] as a new list each call. 0 gives an empty list, and a
        // negative count throws IllegalArgumentException from the ArrayList constructor.
        final List<Integer> list = new ArrayList<Integer>(numberOfDistinctValues);
        for (int i = 0; i < numberOfDistinctValues; i++) {
            list.add(i);
        }
        return list;
    }
}

/*
 * Maps between months and the zero-based numbers used by java.util.Calendar, in both directions.
 */
package com.garrolor.dt.commons.edid;

/**
 * The months of a year, with the zero-based index that {@link java.util.Calendar#MONTH} uses
 * (January is 0).
 */
public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    /**
     * @return the zero-based index of this month, January is 0
     */
    public int getIndex() {
        // Relies on declaration order, so reordering the constants would change every index.
        return ordinal();
    }

    /**
     * @param index
     *            zero-based month index, 0 for January
     * @return the month of the index
     * @throws IllegalArgumentException
     *             if the index is not in 0..11
     */
    public static Month getMonthFromIndex(final int index) {
        // Checks first so that e.g. 12 or -1 fails with this message instead of an
        // ArrayIndexOutOfBoundsException.
        if (index < 0 || index >= values().length) {
            throw new IllegalArgumentException("Month index out of range 0..11: " + index);
        }
        return values()[index];
    }
}

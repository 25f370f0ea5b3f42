/*
 * Compares two Comparable values by their natural order after checking each argument with
 * Verify.notNull.
 */
package com.garrolor.dt.commons.comparators;

import com.garrolor.dt.commons.verifier.Verify;

import java.util.Comparator;

public class ComparableComparator<T extends Comparable<? super T>> implements Comparator<T> {

    @Override
    public final int compare(T o1, T o2) throws NullPointerException {
        Verify.notNull("o1", o1);
        Verify.notNull("o2", o2);

        return o1.compareTo(o2);
    }

}

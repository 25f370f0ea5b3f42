/*
 * A RingBuffer for comparable Number types that orders values by their natural order and converts
 * them with NumberBigDecimalConverter.
 */
package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.comparators.ComparableComparator;
import com.garrolor.dt.commons.math.NumberBigDecimalConverter;

public class NumberRingBuffer<T_VALUE extends Number & Comparable<? super T_VALUE>> extends RingBuffer<T_VALUE> {
    public NumberRingBuffer(int size) {
        super(new ComparableComparator<T_VALUE>(), new NumberBigDecimalConverter<T_VALUE>(), size);
    }
}

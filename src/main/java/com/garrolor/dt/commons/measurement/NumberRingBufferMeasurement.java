/*
 * Builds a RingBufferMeasurement for comparable Number types. The first constructor creates a
 * NumberRingBuffer of the given size, and the second uses the ring buffer the caller supplies.
 */
package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.math.Tolerance;

public class NumberRingBufferMeasurement<T extends Number & Comparable<T>> extends RingBufferMeasurement<T> {

    public NumberRingBufferMeasurement(int timeoutInMillis, int intervalInMillis, Tolerance tolerance, MeasurementValueProvider<T> measurementValueProvider, int bufferSize) {
        super(timeoutInMillis, intervalInMillis, tolerance, measurementValueProvider, new NumberRingBuffer<T>(bufferSize));
    }
    
    public NumberRingBufferMeasurement(int timeoutInMillis, int intervalInMillis, Tolerance tolerance, MeasurementValueProvider<T> measurementValueProvider, RingBuffer<T> ringBuffer) {
        super(timeoutInMillis, intervalInMillis, tolerance, measurementValueProvider, ringBuffer);
    }
    
}

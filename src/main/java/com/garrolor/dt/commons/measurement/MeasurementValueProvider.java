/*
 * Supplies one sample per call, and may fail with a MeasurementException.
 */
package com.garrolor.dt.commons.measurement;

public interface MeasurementValueProvider<T> {
    T measure() throws MeasurementException;
}

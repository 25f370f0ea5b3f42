/*
 * An event that carries a LuminanceValueMeasurementProvider, which is stored as given at
 * construction and exposed through a getter.
 */
package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.event.Event;

public class MeasurementProviderAvailableEvent implements Event {
    private final LuminanceValueMeasurementProvider measurementProvider;

    public MeasurementProviderAvailableEvent(LuminanceValueMeasurementProvider measurementProvider) {
        this.measurementProvider = measurementProvider;
    }
    
    public final LuminanceValueMeasurementProvider getMeasurementProvider() {
        return measurementProvider;
    }
    
}

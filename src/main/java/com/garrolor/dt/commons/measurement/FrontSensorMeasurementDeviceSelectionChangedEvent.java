/*
 * An event that carries whether the front sensor measurement device is selected, as a single
 * immutable flag set when the event is created.
 */
package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.event.Event;

public class FrontSensorMeasurementDeviceSelectionChangedEvent implements Event {
    private final boolean frontSensorMeasurementDeviceSelected;

    public FrontSensorMeasurementDeviceSelectionChangedEvent(boolean frontSensorMeasurementDeviceSelected) {
        this.frontSensorMeasurementDeviceSelected = frontSensorMeasurementDeviceSelected;
    }
    
    public final boolean isFrontSensorMeasurementDeviceSelected() {
        return frontSensorMeasurementDeviceSelected;
    }
    
}

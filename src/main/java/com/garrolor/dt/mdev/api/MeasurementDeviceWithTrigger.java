/*
 * Triggered reading mode: whether it is active, taking a triggered reading, and ending it.
 */
package com.garrolor.dt.mdev.api;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;

public interface MeasurementDeviceWithTrigger {
   void finishTriggeredMeasurement();

   boolean isTriggeredMeasurementModeActive();

   LuminanceValue measureTriggered() throws ResourceException;
}

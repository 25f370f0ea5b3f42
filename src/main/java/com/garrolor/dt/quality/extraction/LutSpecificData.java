/*
 * Holds a measured backlight state and internal-sensor reading for one LUT and writes them into a
 * LutQualityData. A null backlight state is skipped, but the sensor data is set even when it is
 * null, which clears any earlier value on the target.
 */
package com.garrolor.dt.quality.extraction;

import com.garrolor.dt.commons.quality.data.BacklightState;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.verifier.Verify;

public class LutSpecificData {
    private final InternalCalibrationSensorData internalCalibrationSensorData;
    private final BacklightState backlightState;

    public LutSpecificData(BacklightState backlightState, InternalCalibrationSensorData internalCalibrationSensorData) {
        this.backlightState = backlightState;
        this.internalCalibrationSensorData = internalCalibrationSensorData;
    }

    public final void apply(final LutQualityData lutQualityData) throws NullPointerException {
        // Rejects a null target before anything is written.
        Verify.notNull("lutQualityData", lutQualityData);

        if (backlightState != null) {
            backlightState.apply(lutQualityData);
        }
        lutQualityData.setInternalCalibrationSensorData(internalCalibrationSensorData);
    }
}

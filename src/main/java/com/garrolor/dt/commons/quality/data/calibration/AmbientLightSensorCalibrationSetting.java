/*
 * Immutable pair of an enabled flag and a target sensor value, with value-based equals and
 * hashCode.
 */
package com.garrolor.dt.commons.quality.data.calibration;

public class AmbientLightSensorCalibrationSetting {

    private final boolean calibrationEnabled;

    private final int sensorTargetValue;

    public AmbientLightSensorCalibrationSetting(final boolean calibrationEnabled, final int sensorTargetValue) {
        this.calibrationEnabled = calibrationEnabled;
        this.sensorTargetValue = sensorTargetValue;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AmbientLightSensorCalibrationSetting other = (AmbientLightSensorCalibrationSetting) obj;
        if (calibrationEnabled != other.calibrationEnabled) {
            return false;
        }
        if (sensorTargetValue != other.sensorTargetValue) {
            return false;
        }
        return true;
    }

    public final int getSensorTargetValue() {
        return sensorTargetValue;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false. Both fields
        // used by equals feed the hash, which keeps it consistent with equals.
        result = prime * result + (calibrationEnabled ? 1231 : 1237);
        result = prime * result + sensorTargetValue;
        return result;
    }

    public final boolean isCalibrationEnabled() {
        return calibrationEnabled;
    }
}

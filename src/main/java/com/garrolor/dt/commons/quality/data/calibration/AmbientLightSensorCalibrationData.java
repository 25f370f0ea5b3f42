/*
 * Mutable holder for one ambient light sensor's calibration result: its index, measured value and
 * factor.
 */
package com.garrolor.dt.commons.quality.data.calibration;

public class AmbientLightSensorCalibrationData {

    private int sensorFactor;

    private int sensorIndex;

    private double sensorValue;

    /**
     * Leaves all three fields at their Java defaults of zero.
     */
    @Deprecated
    public AmbientLightSensorCalibrationData() {
    }

    /**
     * The parameters come in the order index, value, factor, which differs from the order the
     * fields are declared in.
     */
    public AmbientLightSensorCalibrationData(final int sensorIndex, final double sensorValue, final int sensorFactor) {
        this.sensorIndex = sensorIndex;
        this.sensorValue = sensorValue;
        this.sensorFactor = sensorFactor;
    }

    public final int getSensorFactor() {
        return sensorFactor;
    }

    public final int getSensorIndex() {
        return sensorIndex;
    }

    public final double getSensorValue() {
        return sensorValue;
    }

    public final void setSensorFactor(final int sensorFactor) {
        this.sensorFactor = sensorFactor;
    }

    public final void setSensorIndex(final int sensorIndex) {
        this.sensorIndex = sensorIndex;
    }

    public final void setSensorValue(final double sensorValue) {
        this.sensorValue = sensorValue;
    }
}

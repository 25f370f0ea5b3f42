package com.garrolor.dt.commons.quality.setting;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * This class defines shared quality parameters for all hands-off checks and its derived classes. The measurement
 * parameters are fixed and cannot be changed.
 */
@Entity
public class HandsOffCheckSetting extends QualityCheckSetting {
    private static final long serialVersionUID = 1L;


    public HandsOffCheckSetting(final String monitorDeviceId) {
        super(monitorDeviceId);
    }

    /**
     * Required by Hibernate.
     */
    @SuppressWarnings("unused")
    @Deprecated
    protected HandsOffCheckSetting() {
        super();
    }

    @Override
    @Transient
    public final boolean isBacklightSensorValueMeasurementEnabled() {
        return true;
    }

    /**
     * Always false, so the measurement set above stays fixed.
     */
    @Override
    @Transient
    public final boolean isChangingEnabledMeasurementsAllowed() {
        return false;
    }

    @Override
    @Transient
    public final boolean isInternalCalibrationSensorMeasurementEnabled() {
        return true;
    }

    @Override
    @Transient
    public final boolean isResponseFunctionMeasurementEnabled() {
        return false;
    }
}

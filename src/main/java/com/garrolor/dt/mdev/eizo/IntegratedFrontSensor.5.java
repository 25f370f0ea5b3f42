package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;

/**
 * Adds no members, so its behaviour comes entirely from inherited implementations.
 */
public class IntegratedFrontSensor extends AbstractMeasurementDevice implements ZeroCalibrationCapability,
        EizoMDevCapability {
}

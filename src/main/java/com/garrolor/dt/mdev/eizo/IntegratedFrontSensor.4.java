package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;

/**
 * Non-abstract with an empty body, so every capability method must be inherited or default.
 */
public class IntegratedFrontSensor extends AbstractMeasurementDevice implements ZeroCalibrationCapability, EizoMDevCapability {

}

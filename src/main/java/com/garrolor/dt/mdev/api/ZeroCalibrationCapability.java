/*
 * Checks whether zero calibration is needed and runs it; both can raise ResourceException.
 */
package com.garrolor.dt.mdev.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

public interface ZeroCalibrationCapability {
   boolean isZeroCalibrationNeeded() throws ResourceException;

   void performZeroCalibration() throws ResourceException;
}

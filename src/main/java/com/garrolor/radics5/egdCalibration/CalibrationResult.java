/*
 * Base result type with public fields that subclasses fill in directly. Both luminance getters
 * delegate to gammaModelSetting, so they throw NullPointerException when it was left null.
 */
package com.garrolor.radics5.egdCalibration;

import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

public abstract class CalibrationResult {

	public boolean isCalibrationTargetModified;
	public GammaModelSetting gammaModelSetting;
	/**
	 * Backlight sensor AD reading taken after calibration; EgdCalibration passes 0 when the
	 * monitor lacks that register.
	 */
	public int adValue;



	public boolean isCalibrationTargetModified() {
		return this.isCalibrationTargetModified;
	}



	public LuminanceValue getTargetMaxLuminance() {
		return this.gammaModelSetting.getTargetMaxLuminance();
	}



	public LuminanceValue getTargetMinLuminance() {
		return this.gammaModelSetting.getTargetMinLuminance();
	}



	public int getADValue() {
		return adValue;
	}
}

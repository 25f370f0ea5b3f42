/*
 * Result of an EgdCalibration run that keeps the calibration data, a copy of the gamma setting and
 * the AD value, plus the Realtek calibration object when one was used. When the target is treated
 * as modified, the copy's target minimum luminance is replaced by the minimum measured for the
 * calibrated LUT.
 */
package com.garrolor.radics5.egdCalibration;

import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.quality.calibration.RealtekMonitorCalibration;

public class EgdCalibrationResult extends CalibrationResult {

	private RealtekMonitorCalibration calibration;
	public CalibrationData calibrationData;



	public EgdCalibrationResult (CalibrationData data, int lutNo, GammaModelSetting gs,int adValue) {
		this.calibration = null;
		this.calibrationData = data;
		// With a null gs, gammaModelSetting stays null and isCalibrationTargetModified stays
		// false, so the inherited luminance getters would throw.
		if(gs != null){
			this.gammaModelSetting = gs.clone();
			// The target counts as modified exactly when technical minimum luminance is disabled;
			// the measured minimum is then written to the clone, not to gs.
			this.isCalibrationTargetModified = !gs.isTechnicalLumMinEnabled();
			if(isCalibrationTargetModified){
				// This needs calibrationData to be non-null and to hold quality data with gamma
				// model data for lutNo, or a NullPointerException follows.
				LuminanceValue lmin = calibrationData.getLutQualityData(new LutNumber(Integer.valueOf(lutNo)))
						.getGammaModelData().getCurrentMinLuminance();
				this.gammaModelSetting.setTargetMinLuminance(lmin);
			}
		}
		this.adValue = adValue;
	}



	public EgdCalibrationResult(CalibrationData data, int lutNo, GammaModelSetting gs, RealtekMonitorCalibration calibration,int adValue) {
		// Delegates to the four-argument constructor and then stores the calibration, so
		// getCalibration returns null for results built the other way.
		this(data, lutNo, gs,adValue);
		this.calibration = calibration;
	}



	public RealtekMonitorCalibration getCalibration(){
		return calibration;
	}
}

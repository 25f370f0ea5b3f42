/*
 * Sub-job, needing neither pattern generator nor measurement device, that activates a LUT on the
 * monitor or disables GCT when no LUT identifier is given. After activation it can compare the
 * monitor with its calibration state through ChangedMonitorSetupHelper and then either return the
 * current register values or reset the LUT. It has no sub-jobs, an estimate of 0 seconds and
 * nothing to clean up.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.quality.monitor.ChangedMonitorSetupHelper;

import java.util.List;

public class JobActivateLut extends AbstractQualityCallable<Monitor, List<RegisterValue<?>>> {
	
	private final boolean calibratedRegisterValuesCheckEnabled;
	
	private final LutIdentifier lutIdentifier;
	
	private final boolean registerValuesResetEnabled;
	
	public JobActivateLut(Monitor monitor, LutIdentifier lutIdentifier, Boolean checkCalibratedRegisterValues, Boolean registerValuesResetEnabled) {
		// Pattern generator, device and result listener are null; the monitor is still required.
		// The Boolean flags are checked for null before they are unboxed into the fields, and a
		// null lutIdentifier selects the disable-GCT path.
		super(monitor, null, null, null);
		Verify.notNull("checkCalibratedRegisterValues", checkCalibratedRegisterValues);
		Verify.notNull("registerValuesResetEnabled", registerValuesResetEnabled);
		this.lutIdentifier = lutIdentifier;
		this.calibratedRegisterValuesCheckEnabled = checkCalibratedRegisterValues;
		this.registerValuesResetEnabled = registerValuesResetEnabled;
	}

	@Override
	public final void cleanUp(boolean abnormalTermination) {
		// nothing to do
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return false;
	}

	@Override
	protected final List<RegisterValue<?>> doCall0() throws ResourceException {
		if(getLutIdentifier() != null) {
			getLutIdentifier().activate();
			if(isCalibratedRegisterValuesCheckEnabled()) {
				ChangedMonitorSetupHelper helper = new ChangedMonitorSetupHelper(getMonitor());
				// Register values are examined when the video source or the monitor
				// setup has changed since calibration.
				if(!helper.isVideoSourceChanged() && !helper.isMonitorSetupChangedSinceCalibration()) {
					// everything matches -> don't check the register-values
				} else {
					// With reset disabled, the register values currently set for this LUT number
					// become the job's result; with reset enabled, the LUT is set back to its
					// calibration values and the job returns null.
					if(!isRegisterValuesResetEnabled()) {
						return helper.getCurrentRegisterValuesForLutNumber(getLutIdentifier().getLutNumber());
					} else {
						helper.resetCurrentLutToCalibrationValues();
					}
				}
			}
		} else {
			LutAccessHelper.disableGct(getMonitor());
		}
		// null in every case except when register values are returned above.
		return null;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 0;
	}

	@Override
	protected void initSubJobs() {
		// do not add any subJobs
	}
	
	private LutIdentifier getLutIdentifier() {
		return lutIdentifier;
	}
	
	private boolean isCalibratedRegisterValuesCheckEnabled() {
		return calibratedRegisterValuesCheckEnabled;
	}
	
	private boolean isRegisterValuesResetEnabled() {
		return registerValuesResetEnabled;
	}
	
}

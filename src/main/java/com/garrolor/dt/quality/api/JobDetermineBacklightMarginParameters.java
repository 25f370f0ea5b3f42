package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.util.Set;
import java.util.TreeSet;

/**
 * This class determines the backlight margin parameters from the given {@link CalibrationData}
 */
public class JobDetermineBacklightMarginParameters extends AbstractQualityJob<PixwareMonitor, Void> {

	private final CalibrationData calibrationData;
	
	/**
	 * Constructor.
	 * 
	 * @param monitor the PixwareMonitor to be used for backlight margin parameter determination
	 * @param patternGenerator	the PatternGenerator
	 * @param calibrationData the calibration data to be used for backlight margin parameter determination
	 * @param progressListeners zero or more ProgressListeners to retrieve informations from this job
	 */
	public JobDetermineBacklightMarginParameters(PixwareMonitor monitor,
			PatternGenerator patternGenerator,
			CalibrationData calibrationData,
			ProgressListener... progressListeners) {

		super(monitor, patternGenerator, null, null, progressListeners);
		
		Verify.notNull("calibrationData", calibrationData);
		
		this.calibrationData = calibrationData;
	}
	

	@Override
	public final void cleanUp(boolean abnormalTermination) {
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
	protected final Void doCall0() throws ResourceException {
	
		Verify.notNull("calibrationData.getBacklightResponseFunctionMap",
				getCalibrationData().getBacklightResponseFunctionMap());

		// Only the entry for disabled luminance correction is used.
		BacklightResponseFunction brf = getCalibrationData().getBacklightResponseFunctionMap().get(LuminanceCorrectionState.DISABLED);
		Verify.notNull("brf", brf);
		
		BacklightMarginParameters backlightMarginParameters = new BacklightMarginParameters();
				
		// Set points should be MIN_REGISTER, evenly spaced, and MAX_REGISTER
		Set<Long> setPoints = new TreeSet<>();
		
		setPoints.add(brf.getMinRegisterValue());
		
		// Interior points are evenly spaced, rounded to the nearest register value and capped at
		// the maximum. Example: min 0, max 1000 and 5 parameters give 250, 500 and 750, plus 0 and
		// 1000.
		for (int i = 1; i < BacklightMarginParameters.NUMBER_OF_PARAMETERS - 1; ++i) {
			// The TreeSet sorts the points and drops duplicates. A register span smaller than the
			// parameter count therefore yields fewer set points.
			setPoints.add(Math.min(brf.getMaxRegisterValue(), 
					brf. getMinRegisterValue() + (long) ((brf.getMaxRegisterValue() - brf.getMinRegisterValue()) / (BacklightMarginParameters.NUMBER_OF_PARAMETERS - 1.0) * i + 0.5)));
		}
		
		setPoints.add(brf.getMaxRegisterValue());
		
		for (Long setPoint : setPoints) {
			
			// Set points are added in ascending order, each with the sensor value the monitor
			// calculates for it.
			backlightMarginParameters.addSetPointAndCommand(setPoint, 
					getMonitor().calculateSensorValueForSetPoint(setPoint.intValue()));
		}

		// The result is stored in the CalibrationData passed to the constructor, so the caller
		// sees the change.
		getCalibrationData().setBacklightMarginParameters(backlightMarginParameters);
		return null;
	}
	
	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 10;
	}
	
	@Override
	protected final void initSubJobs() {
	}

	private CalibrationData getCalibrationData() {
		return calibrationData;
	}
}

/*
 * Computes a backlight brightness register value that should bring an LCD monitor to the target
 * maximum luminance from the LUT calibration setting, writes it, then runs a sub-job that measures
 * the resulting backlight state and returns it. doCall0 calls calibratBacklightBrightness before
 * runSubJobs, so the measurement sees the new register value. The register's previous value is
 * captured before the first write, so cleanUp can restore it on abnormal termination. The
 * measurement device and pattern generator are required only when register fine adjustment is
 * enabled; in that case JobFineTuneRegister refines the computed value by measuring.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.BacklightState;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;

import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;

public class JobCalibrateBacklightBrightness extends AbstractQualityJob<LcdMonitor, BacklightState> {
	
	/**
	 * Time budget for fine-tuning; it is both added to the running-time estimate and passed to
	 * JobFineTuneRegister.
	 */
	protected static final int TIME_FOR_FINETUNE_BL	= 10;	// seconds
	
	private BacklightState backlightState;
	private final LutCalibrationSetting lutCalibrationSetting;
	/**
	 * Stays null until calibratBacklightBrightness reads the register, so cleanUp has nothing to
	 * restore before that point.
	 */
	private Integer oldBacklightRegisterValue;
	
	public JobCalibrateBacklightBrightness(
			LcdMonitor monitor,
			PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice,
			LutCalibrationSetting lutCalibrationSetting,
			ResultListener<BacklightState> resultListener,
			ProgressListener... progressListeners) {
		
		super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
		Verify.notNull("lutCalibrationSetting", lutCalibrationSetting);
		this.lutCalibrationSetting = lutCalibrationSetting;
	}

	@Override
	public final void cleanUp(final boolean abnormalTermination) throws VerifierException, ResourceException {
		// Restores only after an abnormal termination, and only if the old value was captured
		// before the failure.
		if (abnormalTermination && oldBacklightRegisterValue != null) {
			getBacklightBrightnessRegister().setValue(oldBacklightRegisterValue.longValue());
		}
	}
	
	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return isRegisterFineAdjustmentEnabled();
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return isRegisterFineAdjustmentEnabled();
	}

	protected final void calibratBacklightBrightness() throws ResourceException, MeasurementException {
		// compute the backlight register value that should bring the luminance to the target luminance
		LuminanceValue targetLuminance = getLuminanceValueForCalculation();
		
		getMonitor().setBacklightControlEnabled(true);
		DisplayResponseFunction drf = getMonitor().getDisplayResponseFunction(getLuminanceCorrectionState());
		
		// The target candelas are divided by the display response correction factor and then
		// mapped to a register value, truncated by intValue; for example, 200 cd with a factor of
		// 0.8 asks for 250 cd.
		int backlightRegisterValue = getBacklightResponseFunction().getRegisterValueForCandelas(targetLuminance.getCandelas() / drf.getCorrectionFactor()).intValue();
		// cleanUp writes the original register value back on abnormal termination.
		oldBacklightRegisterValue = Integer.valueOf(getBacklightBrightnessRegister().getValue().intValue());
		
		// Used only to test whether the computed value lies near the register value for 100 %
		// luminance.
		PercentalTolerance tolerance = new PercentalTolerance(Integer.valueOf(0), Integer.valueOf(2));
		
		// The register value that the backlight response function gives for 100 % luminance serves
		// as the maximum.
		Integer maxBacklightRegValue = Integer.valueOf(getBacklightResponseFunction().getRegisterValueForPercentalLuminance(100).intValue());
		// In this branch fine-tuning is skipped and the value is pulled back; for example, with a
		// maximum of 1000 and an allowed negative difference of 20, the result is 1000 - 20 - 1 =
		// 979.
		if (tolerance.isValueInTolerance(backlightRegisterValue, maxBacklightRegValue))
		{
			// the value is too close to the maximum, so use one below the lower tolerance limit
			backlightRegisterValue = maxBacklightRegValue.intValue() - tolerance.getAllowedNegativeDifference(maxBacklightRegValue).intValue() - 1;
		}
		else
		{
			if (isRegisterFineAdjustmentEnabled()) {
				assertMeasurementModeEnabled();
				// The estimate is written first so the fine-tuning starts from it rather than from
				// the old value.
				getBacklightBrightnessRegister().setValue((long) backlightRegisterValue);
				// Fine-tuning aims at the unreduced target luminance with the tolerance from
				// getTolerance, passes no result listener and reports progress through this job's
				// progress support.
				JobFineTuneRegister jobFineTuneRegister = new JobFineTuneRegister(getMonitor(), getPatternGenerator(), getMeasurementDevice(), TIME_FOR_FINETUNE_BL, getBacklightBrightnessRegister(), getLuminanceValue(), getTolerance(), null, getProgressSupport().asProgressListener());
				try {
					// Progress is moved to its maximum before the fine-tuning runs.
					getProgressSupport().progress(getProgressSupport().getMaxValue());
					backlightRegisterValue = jobFineTuneRegister.call().intValue();
				} catch (CancellationException e) {
					// Cancellation passes through unchanged, an interrupt becomes a cancellation,
					// and any other failure is wrapped as a MeasurementException.
					throw e;
				} catch (InterruptedException e) {
					throw new CancellationException(e.getMessage());
				} catch (Exception e) {
					throw new MeasurementException(e);
				}
			}
		}

		LogHelper.debug(this, "backlightRegisterValue: %s, maxBLRegisterValue:%s", backlightRegisterValue, maxBacklightRegValue);
		
		// In the fine-tuning branch this writes the tuned value; otherwise it writes the computed
		// or pulled-back estimate.
		getBacklightBrightnessRegister().setValue((long) backlightRegisterValue);
	}

	@Override
	protected final BacklightState doCall0() throws Exception {
		calibratBacklightBrightness();
		runSubJobs();
		// Set by the sub-job's result listener; it stays null if that listener is never called.
		return backlightState;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// Two seconds are reserved for the backlight-state measurement sub-job.
		int time = 2;  // subJob
		if (isRegisterFineAdjustmentEnabled()) {
			time += TIME_FOR_FINETUNE_BL;
		}
		return time;
	}
	
	protected final NumberRegister getBacklightBrightnessRegister() throws ResourceException {
		return getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
	}
	
	protected final BacklightResponseFunction getBacklightResponseFunction() throws NoSuchElementException, ResourceException {
		BacklightResponseFunction backlightResponseFunction = getMonitor().getBacklightResponseFunction(getLuminanceCorrectionState());
		if (backlightResponseFunction == null) {
			// Fails rather than returning null when the monitor has no function for the configured
			// luminance correction state.
			throw new NoSuchElementException("There is no BacklightResponseFunction for luminanceCorrectionState: " + getLuminanceCorrectionState());
		}
		return backlightResponseFunction;
	}

	protected final LutCalibrationSetting getLutCalibrationSetting() {
		return lutCalibrationSetting;
	}

	protected final Tolerance getTolerance() {
		// Derived from the target max luminance tolerance through multiplyPercentage(0.3), and
		// used only for the fine-tuning run.
		return getLutCalibrationSetting().getGammaModelSetting().getTargetMaxLuminanceTolerance().multiplyPercentage(0.3);
	}

	@Override
	protected final void initSubJobs() throws ResourceException {
		// The listener stores the measured state in backlightState, which doCall0 returns.
		JobMeasureBacklightState job = new JobMeasureBacklightState(getMonitor(), new ResultListener<BacklightState>() {
			@Override public void applyResult(BacklightState result) throws Exception {
				JobCalibrateBacklightBrightness.this.backlightState = result;
			}
		}, getProgressSupport().asProgressListener());
		addSubJob(job);
	}

	private LuminanceCorrectionState getLuminanceCorrectionState() {
		return getLutCalibrationSetting().getLuminanceCorrectionState();
	}

	private LuminanceValue getLuminanceValue() {
		return getLutCalibrationSetting().getGammaModelSetting().getTargetMaxLuminance();
	}

	/**
	 * in the case of color calibration,
	 * this luminanceValue has to be reduced with the luminance reduction factor
	 * for the correction by the internal looktable.
	 * @return if not color correction return the target max luminance,
	 * else return the reduced luminance.
	 * @throws ResourceException
	 */
	private LuminanceValue getLuminanceValueForCalculation() throws ResourceException {
		LuminanceValue targetLuminance = getLuminanceValue();
		// Without color calibration, the target is used as is.
		if (!getLutCalibrationSetting().getGammaModelSetting().isColorCalibrationEnabled()) {
			return targetLuminance;
		}
		DisplayResponseFunction drf = getMonitor().getDisplayResponseFunction(getLuminanceCorrectionState());
		// These checks run only when assertions are enabled.
		assert drf.isColor();
		assert targetLuminance.isColorValue();
		double luminanceReductionFactor = drf.getLuminanceReductionFactorForColorCorrection(targetLuminance);
		// Divides by the reduction factor; for example, 180 cd with a factor of 0.9 yields 200 cd.
		return targetLuminance.multiply(1 / luminanceReductionFactor);
	}

	private boolean isRegisterFineAdjustmentEnabled() {
		return getLutCalibrationSetting().isRegisterFineAdjustmentEnabled();
	}
}

package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.setting.QualitySetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.patgen.api.PatternGenerator;

/**
 * This is the general implementation of {@link QualityAction} that other quality actions can be based on.
 */
public abstract class AbstractQualityAction<MONITOR extends Monitor, QUALITYDATA extends QualityData, QUALITYSETTING extends QualitySetting>
				extends AbstractQualityCallable<MONITOR, QUALITYDATA>
				implements QualityAction<QUALITYDATA> {

	/**
	 * Created once in the constructor and returned unchanged as the action's result.
	 */
	private final QUALITYDATA qualityData;

	private final QUALITYSETTING qualitySetting;

	protected AbstractQualityAction(MONITOR monitor,
					PatternGenerator patternGenerator,
					MeasurementDevice measurementDevice, QUALITYSETTING qualitySetting,
					ResultListener<QUALITYDATA> resultListener, ProgressListener[] progressListeners)
					throws ResourceException {
		super(monitor, patternGenerator, measurementDevice, resultListener,
						progressListeners);

		this.qualitySetting = qualitySetting;
		// gather data that will be stored in quality data
		MonitorInfo monitorInfo = null;
		// adaptMonitorInfo and createQualityData run inside this constructor. Subclass fields are
		// not yet initialised when these overrides execute.
		monitorInfo = getMonitorInfo();
		adaptMonitorInfo(monitorInfo);

		MeasurementDeviceInfo measurementDeviceInfo = null;
		try {
			// A missing measurement device is tolerated, and createQualityData then receives null.
			measurementDeviceInfo = getMeasurementDeviceInfo();
		} catch (ResourceException resEx) {
			LogHelper.warn(this, "Exception occured: %s"
							+ " - Trying to continue without measurement device info!",
							resEx.getMessage());
		}

		// call subclass to create quality data object
		qualityData = createQualityData(monitorInfo, measurementDeviceInfo);

		// Added after the data object exists. Any state other than REACHED leaves a note in the
		// result.
		addThermalStabilityMessage(qualityData, getThermalStabilityState(monitor));
	}

	public static void addThermalStabilityMessage(QualityData qualityData,
					ThermalStabilityState state) throws ResourceException {
		// Null input only logs an error. The assert fails only when assertions are enabled;
		// otherwise the method returns without adding a note.
		if (qualityData == null || state == null) {
			final String errorMessage = "qualityData and thermal stability state must not be null here.";
			LogHelper.error(AbstractQualityAction.class, errorMessage);
			assert false : errorMessage;
		} else {
			if (state.equals(ThermalStabilityState.REACHED)) {
				return;
			} else {
				qualityData
								.addJobMessage("Note: Thermal stability had not been reached at the time this action was performed.");

			}
		}
	}

	@Override
	public final void cleanUp(boolean abnormalTermination) {
		// nothing to do
	}

	/**
	 * Returns the quality setting that contains also the pattern generator type.
	 */
	public final QUALITYSETTING getQualitySetting() {
		return qualitySetting;
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		// Actions run without a measurement device or pattern generator being required.
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return false;
	}

	/**
	 * Allows subclasses to alter the monitor info that is used to initialize the
	 * quality data object.
	 */
	protected void adaptMonitorInfo(MonitorInfo monitorInfo) {
		// no adaption here - subclasses may redefine
	}

	/**
	 * Subclasses must return an appropriate instance of generic type QUALITYDATA
	 * that is used and filled further. This object will be returned as a result of
	 * this action.
	 */
	protected abstract QUALITYDATA createQualityData(MonitorInfo monitorInfo,
					MeasurementDeviceInfo mdevInfo);

	@Override
	protected final QUALITYDATA doCall0() throws Exception {
		// The generator type is switched only when the setting and its type are both present.
		// Otherwise the current selection stays.
		if (getQualitySetting() != null && getQualitySetting().getPatternGeneratorType() != null) {
			getMonitor().getPatternGeneratorProvider().setSelectedPatternGenerator(
							getQualitySetting().getPatternGeneratorType());
		}
		runSubJobs();
		return getQualityData();
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() {
		// Actions report no estimated running time.
		return 0;
	}

	protected final QUALITYDATA getQualityData() {
		return qualityData;
	}

	protected ThermalStabilityState getThermalStabilityState(MONITOR monitor)
					throws ResourceException {

		return monitor.getThermalStabilityState();
	}

	/**
	 * Adds necessary sub jobs that are needed by this callable.
	 * 
	 * @throws ResourceException
	 */
	protected abstract void initActionSubJobs() throws ResourceException;

	@Override
	protected final void initSubJobs() throws ResourceException {
		initActionSubJobs();

		if (isScreenCaptureRequired()) {
			// Inserted at index 0 so the capture runs before the subclass's own sub jobs.
			addSubJobAt(
							new JobCaptureScreen(getMonitor(), getPatternGenerator()), 0);
		}
	}

	/**
	 * Screen capture is required when a Swing pattern generator is used.
	 */
	protected final boolean isScreenCaptureRequired() throws ResourceException {
		boolean result = false;
		if (isPatternGeneratorRequired()) {
			PatternGenerator patternGenerator = getPatternGenerator();
			if (patternGenerator != null) {
				result = patternGenerator.getPatternGeneratorType() == PatternGeneratorType.SWING ? true : false;
			} else {
				LogHelper.warn(this, "pattern generator required but not available"
								+ " -> assume that screen capture is required");
				// let's do assert
				assert false;
				result = true;
			}
		}
		return result;
	}
}

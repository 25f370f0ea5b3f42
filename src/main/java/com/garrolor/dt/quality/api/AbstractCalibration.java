/*
 * Base for calibration actions that fixes the order of sub-jobs around the calibration work a
 * subclass supplies. The constructor first checks the settings and swaps any luminance correction
 * state the monitor cannot use for its current one. initActionSubJobs queues a
 * register-save-support job, then the subclass's calibration jobs, then a job that reads chosen
 * registers into the calibration data. Helpers build the natural response measurement queue, pick
 * the LUT to activate afterwards, and apply serial number and LCD type overrides to the monitor
 * info and calibration data.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorReferenceFunctionPair;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.frontsensor.FrontSensorMeasurementDevice;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.measurement.MeasurementDeviceResponseMeasurement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("PMD.ExcessiveImports")
//-> ExcessiveImports:in this class there is a lot of orchestration needed.
public abstract class
		AbstractCalibration<MONITOR extends Monitor, CALIBRATIONSETTING extends CalibrationSetting>
		extends
		AbstractQualityAction<MONITOR, CalibrationData, CALIBRATIONSETTING> {

	/**
	 * Reads the given registers from the monitor and returns their values as a map; it needs
	 * neither a measurement device nor a pattern generator.
	 */
	private class JobSaveRegisterValues extends
			AbstractQualityJob<Monitor, RegisterValueMap> {

		private final Collection<RegisterIdent> registerIdents;

		protected JobSaveRegisterValues(final Monitor monitor,
				final PatternGenerator patternGenerator,
				final Collection<RegisterIdent> registerIdents,
				final ResultListener<RegisterValueMap> resultListener,
				final ProgressListener... progressListeners) {
			// Passes null as measurement device, matching
			// isMeasurementDeviceRequiredByThisCallable returning false.
			super(monitor, patternGenerator, null, resultListener,
					progressListeners);
			this.registerIdents = registerIdents;
		}

		@Override
		public final void cleanUp(final boolean abnormalTermination) {
			// Do nothing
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
		protected final RegisterValueMap doCall0() throws Exception {
			final RegisterValueMap map = new RegisterValueMap();
			for (final RegisterIdent ident : this.getRegisterIdents()) {
				// Registers the monitor lacks or cannot read are skipped without error, so the map
				// may hold fewer entries than requested.
				if (getMonitor().hasRegister(ident)) {
					final Register<?> register = getMonitor().getRegister(
							ident);
					if (register.isReadable()) {
						map.put(register.readRegisterValue());
					}
				}
			}
			return map;
		}

		@Override
		protected int doGetEstimatedRunningTimeInSeconds()
				throws ResourceException {
			// Allows 0.2 seconds per register, truncated: 12 registers give 2 seconds, 4 give 0.
			return (int) (this.getRegisterIdents().size() * 0.2);
		}

		@Override
		protected void initSubJobs() {
			// Do nothing
		}

		private Collection<RegisterIdent> getRegisterIdents() {
			return this.registerIdents;
		}

	}

	public AbstractCalibration(final MONITOR monitor,
			final PatternGenerator patternGenerator,
			final MeasurementDevice measurementDevice,
			final CALIBRATIONSETTING calibrationSetting,
			final ResultListener<CalibrationData> resultListener,
			final ProgressListener... progressListeners)
			throws ResourceException {
		// The setting is checked inside the super call because nothing can run before it; the
		// checker is static since no instance exists yet.
		super(monitor, patternGenerator, measurementDevice,
				validateCalibrationSetting(monitor, calibrationSetting),
				resultListener, progressListeners);
	}

	private static <T extends CalibrationSetting> T validateCalibrationSetting(
			final Monitor monitor, final T calibrationSetting)
			throws ResourceException {
		// Changes the setting in place and returns the same object.
		validateLuminanceCorrectionStates(monitor,
				calibrationSetting.getLutCalibrationSettings());
		return calibrationSetting;
	}

	private static void validateLuminanceCorrectionStates(
			final Monitor monitor,
			final List<LutCalibrationSetting> lutCalibrationSettings)
			throws ResourceException {
		final List<LuminanceCorrectionState> currentPossibleLuminanceCorrectionStates = LuminanceCorrectionAccessHelper
				.getCurrentPossibleLuminanceCorrectionStates(monitor);
		// Only checked with assertions on: the monitor's current state must be one of the possible
		// ones, because it is used below as the replacement.
		assert currentPossibleLuminanceCorrectionStates
				.contains(LuminanceCorrectionAccessHelper
						.getLuminanceCorrectionState(monitor));
		for (final LutCalibrationSetting lutCalibrationSetting : lutCalibrationSettings) {
			final LuminanceCorrectionState requestedState = lutCalibrationSetting
					.getLuminanceCorrectionState();
			if (!currentPossibleLuminanceCorrectionStates
					.contains(requestedState)) {
				LogHelper
						.warn(AbstractQualityAction.class,
								"requested LuminanceCorrectionState (=%s) is not supported by the monitor "
										+ "%s. Going to adapt the setting.",
								requestedState, monitor.getDeviceName());
				// Replaces the unsupported state on the caller's setting object, so later reads of
				// the setting see the adapted value.
				lutCalibrationSetting
						.setLuminanceCorrectionState(LuminanceCorrectionAccessHelper
								.getLuminanceCorrectionState(monitor));
			}
		}
	}

	@Override
	protected final void adaptMonitorInfo(final MonitorInfo monitorInfo) {
		// The type is overridden only when type change is enabled and a new type is present;
		// otherwise the monitor info is left as is.
		if (!this.getQualitySetting().isChangeLcdTypeEnabled()) {
			return;
		}
		final String newMonitorType = this.getQualitySetting().getNewLcdType();
		if (newMonitorType != null) {
			monitorInfo.setType(newMonitorType);
		}
	}

	protected final void activateLutAfterCalibration() throws IOException {
		final LutHandler lutHandler = this.getMonitor().getLutHandler();
		if (lutHandler == null) {
			// A monitor without a LUT handler fails the assertion when assertions are enabled and
			// is otherwise skipped.
			assert false;
			return;
		}
		LutNumber lutNumber = this.determineLutNumberAfterCalibration();
		// Nothing is switched when no LUT number is found, or when the result is the disabled
		// number and the handler supports disabling GCT.
		if (lutNumber == null
				|| (lutNumber.equals(LutNumber.DISABLED_LUTNUMBER) && lutHandler
						.isDisableGctSupported())) {
			return;
		}
		lutHandler.setActiveLutNumber(lutNumber, true);
	}

	protected abstract QualityJob<? extends Monitor, ?> createJobCalibrateLookUpTables()
			throws ResourceException;

	protected final Queue<QualityJob<? extends Monitor, ?>> createJobMeasureNaturalResponseFunction()
			throws ResourceException {
		// Jobs run in insertion order: disable GCT, the subclass's preparation jobs, then one
		// response measurement per possible luminance correction state.
		final Queue<QualityJob<? extends Monitor, ?>> queue = new ConcurrentLinkedQueue<QualityJob<? extends Monitor, ?>>();
		final List<LutCalibrationSetting> lutCalibrationSettings = this
				.getQualitySetting().getLutCalibrationSettings();
		// All LUT settings, enabled or not, are passed to the disable-GCT job.
		queue.add(CreateJobDisableGctFactory.createJobDisableGct(
				this.getMonitor(),
				lutCalibrationSettings
						.toArray(new LutCalibrationSetting[lutCalibrationSettings
								.size()])));
		final Collection<QualityJob<? extends Monitor, ?>> prepareJobs = this
				.createJobPrepareMonitorForNaturalResponseMeasurement();
		// Subclasses may return null when no preparation is needed.
		if (prepareJobs != null) {
			queue.addAll(prepareJobs);
		}
		final int greylevels = this.getQualitySetting()
				.getNumberOfMeasurementsForNaturalDisplayResponseFunction();
		for (final LuminanceCorrectionState luminanceCorrectionState : LuminanceCorrectionAccessHelper
				.getCurrentPossibleLuminanceCorrectionStates(this.getMonitor())) {
			// Each state gets its own measurement object, so each listener reads only the response
			// function from its own job.
			final MeasurementDeviceResponseMeasurement measurementDeviceResponseMeasurement = new MeasurementDeviceResponseMeasurement(
					this.isColorMeasurementPossible(), this.getMeasurementDevice(),
					this.getPatternGenerator());
			final JobMeasureColorValueResponseFunction jobMeasureDisplayResponseFunction = new JobMeasureColorValueResponseFunction(
					greylevels, luminanceCorrectionState, this.getMonitor(),
					this.getPatternGenerator(), this.getMeasurementDevice(),
					measurementDeviceResponseMeasurement,
					this.createColorValueResponseFunctionListener(
							measurementDeviceResponseMeasurement),
					this.getProgressSupport().asProgressListener());
			queue.add(jobMeasureDisplayResponseFunction);
		}
		return queue;
	}

	protected abstract Queue<QualityJob<? extends Monitor, ?>> createJobPrepareMonitorForNaturalResponseMeasurement();

	@Override
	protected final CalibrationData createQualityData(
			final MonitorInfo monitorInfo,
			final MeasurementDeviceInfo measurementDeviceInfo) {
		// An enabled serial change with an empty value is logged and the monitor's serial number
		// is kept.
		if (this.getQualitySetting().isChangeSerialNumberEnabled()) {
			if (this.getQualitySetting().getNewSerialNumber().getValue()
					.isEmpty()) {
				LogHelper.error(
						this,
						"Serial number change enabled, but no serial number in "
								+ "settings!");
			} else {
				monitorInfo.setSerialNumber(this.getQualitySetting()
						.getNewSerialNumber().getValue());
			}
		}
		
		// Built after the serial override so the data sees the new serial; the type override below
		// also sets the LCD type on the data itself.
		CalibrationData calibrationData = new CalibrationData(monitorInfo,
				measurementDeviceInfo);
		// Only the presence of getNewLcdType() is checked. monitorInfo and calibrationData both
		// take their type from getNewLcdType().
		if (this.getQualitySetting().isChangeLcdTypeEnabled()) {
			final String newMonitorType = this.getQualitySetting().getNewLcdType();
			if (this.getQualitySetting().getNewLcdType() == null) {
				LogHelper.error(this, "LCD type change enabled, but no LCD type "
						+ "in settings!");
			} else {
				monitorInfo.setType(newMonitorType);
				calibrationData.setLcdType(this.getQualitySetting().getNewLcdType());
			}
		}
		return calibrationData;
	}

	protected final LutNumber determineLutNumberAfterCalibration() {
		// An explicitly configured LUT number wins over the choice below.
		if (this.getQualitySetting().getActiveLutNumberAfterCalibration() != null) {
			return this.getQualitySetting()
					.getActiveLutNumberAfterCalibration();
		}
		if (this.getQualitySetting().getEnabledLutCalibrationSettings().size() > 0) {
			// if the user did not explicitly set active lut number after
			// calibration, set the enabled lut with the lowest lut number
			final List<LutCalibrationSetting> tmpList = new ArrayList<LutCalibrationSetting>(
					this.getQualitySetting().getLutCalibrationSettings()
							.size());
			tmpList.addAll(this.getQualitySetting()
					.getEnabledLutCalibrationSettings());
			// Sorted by LutNumber.compare and the first entry taken; with enabled LUTs 3 and 1
			// this is whichever comes first under that comparison.
			Collections.sort(tmpList,
					new Comparator<LutCalibrationSetting>() {
						@Override
						public int compare(final LutCalibrationSetting o1,
								final LutCalibrationSetting o2) {
							if (o1 == null || o2 == null) {
								return 0;
							}
							return LutNumber.compare(o1.getLutNumber(),
									o2.getLutNumber());
						}
					});
			return tmpList.get(0).getLutNumber();
		} else {
			// With no enabled LUT the disabled number is returned, which
			// activateLutAfterCalibration skips when the handler supports disabling GCT.
			return LutNumber.DISABLED_LUTNUMBER;
		}

	}

	protected Collection<RegisterIdent> getRegisterIdentsToExludeFromRegisterSaveSupport() {
		// Returns a new empty set on each call; subclasses override it to keep registers out of
		// the save-support job.
		return new HashSet<RegisterIdent>();
	}

	protected abstract Collection<RegisterIdent> getRegisterIdentsToSaveAfterCalibration()
			throws ResourceException;

	@Override
	protected final void initActionSubJobs() throws ResourceException {
		// Save support is added before the calibration jobs and the register snapshot after them,
		// so the stored map holds the values left by calibration.
		this.addSubJob(new JobApplyMonitorRegisterSaveSupport(this
				.getMonitor(), this.getPatternGenerator(), this
				.getRegisterIdentsToExludeFromRegisterSaveSupport(), this
				.getProgressSupport().asProgressListener()));
		this.initCalibrationSubJobs();
		this.addSubJob(new JobSaveRegisterValues(this.getMonitor(),
				this.getPatternGenerator(), this
						.getRegisterIdentsToSaveAfterCalibration(),
				new ResultListener<RegisterValueMap>() {
					@Override
					public void applyResult(final RegisterValueMap result) {
						// The snapshot goes into the calibration data when the last job's result
						// arrives.
						AbstractCalibration.this.getQualityData()
								.setRegisterValueMap(result);
					}
				}, this.getProgressSupport().asProgressListener()));
	}

	protected abstract void initCalibrationSubJobs() throws ResourceException;

	protected final boolean shouldNaturalDisplayResponseFunctionBeMeasured()
			throws ResourceException {
		// Without a measurement device nothing can be measured, so the answer is false whatever
		// the settings say.
		if (this.getMeasurementDevice() != null) {
			if (this.getQualitySetting()
					.isNaturalDisplayResponseFunctionMeasurementEnabled()) {
				return true;
			} else {
				for (final LuminanceCorrectionState possibleLuminanceCorrectionState : LuminanceCorrectionAccessHelper
						.getCurrentPossibleLuminanceCorrectionStates(this
								.getMonitor())) {
					// Measurement is also needed when any possible luminance correction state has
					// no stored response function, even if the setting disables it.
					if (this.getMonitor().getDisplayResponseFunction(
							possibleLuminanceCorrectionState) == null) {
						return true;
					}
				}
				return false;
			}
		} else {
			return false;
		}
	}

	private final ResultListener<Void> createColorValueResponseFunctionListener(
			final MeasurementDeviceResponseMeasurement measurementDeviceResponseMeasurement) {
		return new ResultListener<Void>() {
			@Override
			public void applyResult(final Void v) throws ResourceException {
				final DisplayResponseFunction displayResponseFunction = measurementDeviceResponseMeasurement
						.getLuminanceFunction();
				// The function is stored in both the calibration data and the monitor, so
				// shouldNaturalDisplayResponseFunctionBeMeasured later finds it on the monitor.
				AbstractCalibration.this.getQualityData()
						.setNaturalResponseFunction(displayResponseFunction);
				AbstractCalibration.this.getMonitor().setDisplayResponseFunction(
						displayResponseFunction);
			}
		};
	}

	private JobMeasureFrontSensorReferenceFunctionPair createJobMeasureFrontSensorReferenceFunctionPair(
			final LuminanceCorrectionState luminanceCorrectionState)
			throws ResourceException {
		// Returns null when the monitor is not a HiresLCD, when the measurement device is itself a
		// front sensor device, or when the monitor has no front sensor.
		if (!(this.getMonitor() instanceof HiresLCD)) {
			return null;
		}
		if (this.getMeasurementDevice() instanceof FrontSensorMeasurementDevice) {
			return null;
		}
		final HiresLCD hiresLCD = (HiresLCD) this.getMonitor();
		final FrontSensor frontSensor = hiresLCD.getFrontSensor();
		if (frontSensor == null) {
			return null;
		}
		final ResultListener<FrontSensorReferenceFunctionPair> resultListener = new ResultListener<FrontSensorReferenceFunctionPair>() {
			@Override
			public void applyResult(final FrontSensorReferenceFunctionPair result)
					throws ResourceException {
				// The measured pair goes straight into the calibration data.
				AbstractCalibration.this.getQualityData()
						.setFrontSensorReferenceFunctionPair(result);
			}
		};
		return new JobMeasureFrontSensorReferenceFunctionPair(
				luminanceCorrectionState, hiresLCD,
				this.getPatternGenerator(), this.getMeasurementDevice(), resultListener,
				this.getProgressSupport().asProgressListener());
	}
}

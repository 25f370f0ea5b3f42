/*
 * Runs the factory calibration of a Realtek-based monitor. initCalibrationSubJobs queues the
 * sub-jobs in a fixed order: monitor preparation, optional asset, USB, sensor, converter and
 * response-function steps, LUT meta-information, LUT calibration and alternate LUT quality data.
 * finish then programs the results and final register values into the monitor. Sub-job results
 * flow back through ResultListener callbacks into the CalibrationData object fetched when each job
 * is built. The alternate LUT data is kept in a field that finish passes to
 * programCalibrationData, so finish depends on that last sub-job having delivered its map.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.monitor.EdidConfiguration;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LutMetaInformationData;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.AmbientLightSensorCalibrationData;
import com.garrolor.dt.commons.quality.data.calibration.AmbientLightSensorCalibrationSetting;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterData;
import com.garrolor.dt.commons.quality.data.calibration.AssetData;
import com.garrolor.dt.commons.quality.data.calibration.BacklightSensor4CalibrationData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorIdentification;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorIdentificationData;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorUsbUtils;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.api.QualityCallable;
import com.garrolor.dt.quality.api.QualityResultCallable;
import com.garrolor.dt.quality.api.SimpleQualityCallable;
import com.garrolor.dt.quality.job.JobCalibrateLookUpTablesEizoDtLcd;
import com.garrolor.dt.quality.job.adc.JobAnalogDigitalConverterCalibrationRealtek;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Specializes the shared LCD calibration flow for RealtekMonitor with a plain CalibrationSetting.
 * The monitor, pattern generator, measurement device, setting and quality data used below all come
 * from base class getters.
 */
public class RealtekMonitorCalibration extends AbstractEizoDtLcdCalibration<RealtekMonitor, CalibrationSetting> {

	/**
	 * Maps each LUT meta-information entry to quality data keyed by LUT number. It is null until
	 * the alternate-data sub-job delivers its result, and finish passes it as is to
	 * programCalibrationData.
	 */
	private Map<LutMetaInformationData, Map<LutNumber, LutQualityData>> alternateLutQualityData;

	/**
	 * Every argument goes straight to the base class, and no extra state is set up here.
	 */
	public RealtekMonitorCalibration(final RealtekMonitor monitor, final PatternGenerator patternGenerator,
			final MeasurementDevice measurementDevice, CalibrationSetting configuration,
			ResultListener<CalibrationData> resultListener, final ProgressListener... progressListeners) throws IOException {
		super(monitor, patternGenerator, measurementDevice, configuration, resultListener, progressListeners);
	}

	/**
	 * The order of addSubJob calls matters. The LUT meta-information is written before the look-up
	 * tables are calibrated. The alternate quality data job, added last, reads that
	 * meta-information back and reuses the LUT results held in the quality data.
	 */
	@Override
	protected final void initCalibrationSubJobs() throws ResourceException {
		final RealtekMonitor monitor = getMonitor();

		// Preparation is queued first, so later steps run with LUT0 selected and the colour
		// temperature registers at maximum. Its checked exceptions are wrapped so the lambda can
		// rethrow them unchecked.
		addSubJob(
				new SimpleQualityCallable(getMonitor(), monitorLocal -> {

					try {
						prepareMonitorForCalibration();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}

					return null;

				}));

		final Backlight backlight = monitor.getBacklight();
		final CalibrationSetting calibrationSetting = getQualitySetting();

		// The asset and USB steps are queued only when the setting carries a serial number, MLFB,
		// name or at least one EDID.
		if (isAssetInfoContainedInSetting()) {
			addSubJob(new SimpleQualityCallable(getMonitor(), monitorLocal -> {
				try {
					writeAssetInformation();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return null;
			}));

			// Unlike the asset step, a failing USB write is only printed, and the sub-job still
			// returns normally.
			addSubJob(new SimpleQualityCallable(getMonitor(), monitorLocal -> {
				try {
					writeUsbConfiguration();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}));
		}

		// This step needs a backlight, a fourth backlight sensor on it and the sub-setting
		// enabled; a monitor without a backlight skips it.
		if (backlight != null && backlight.hasBacklightSensor4() && calibrationSetting.getBacklightSensor4CalibrationSetting().isCalibrationEnabled()) {
			addSubJob(createJobCalibrateBacklightSensor4());
		}

		if (calibrationSetting.isAnalogDigitalConverterCalibrationEnabled()) {
			// The quality data object is fetched now, when the jobs are built, and the listener
			// fills it once the converter job finishes.
			final CalibrationData data = getQualityData();
			addSubJob(new QualityResultCallable<>(monitor, new JobAnalogDigitalConverterCalibrationRealtek(monitor, getPatternGenerator()),
					new ResultListener<AnalogDigitalConverterData>() {
						@Override
						public void applyResult(AnalogDigitalConverterData result) throws Exception {
							data.setAnalogDigitalConverterData(result);
						}
					}));
		}

		final AmbientLightSensorCalibrationSetting ambientLightSensorCalibrationSetting = calibrationSetting.getAmbientLightSensorCalibrationSetting();

		if (ambientLightSensorCalibrationSetting != null && ambientLightSensorCalibrationSetting.isCalibrationEnabled()) {
			final CalibrationData data = getQualityData();
			// The listener stores the collection for both sensors, including the placeholder
			// entries made for missing sensor registers.
			addSubJob(new QualityResultCallable<>(monitor,
					new JobCalibrateAmbientLightSensors(monitor, ambientLightSensorCalibrationSetting),
					new ResultListener<Collection<AmbientLightSensorCalibrationData>>() {
						@Override
						public void applyResult(Collection<AmbientLightSensorCalibrationData> result) throws Exception {
							data.setAmbientLightSensorCalibrationData(result);
						}
					}));
		}

		if (shouldBacklightResponseFunctionBeMeasured()) {
			addSubJobs(createJobMeasureBacklightResponseFunction(new AbsoluteTolerance(Integer.valueOf(1))));
		}

		// When the natural response is not measured, the else branch takes it from the monitor
		// instead of queuing a measurement.
		if (shouldNaturalDisplayResponseFunctionBeMeasured()) {
			addSubJobs(createJobMeasureNaturalResponseFunction());
		} else {
			setNaturalResponseFromMonitor();
		}

		final List<LutMetaInformationData> lutMetaInformationSetting = calibrationSetting.getLutMetaInformationData();

		final ReadWritable.ReadWrite<List<LutMetaInformationData>> lutMetaInformationReadWritable = monitor.getLutMetaInformationReadWritable();
		final List<LutMetaInformationData> lutMetaInformationData;
		
		// The monitor's current meta-information is read now, at job-build time. An IOException is
		// rethrown as ResourceException to fit this method's signature.
		try {
			lutMetaInformationData = lutMetaInformationReadWritable.read();
		} catch (final IOException e) {
			throw new ResourceException(e);
		}

		// Meta-information is written when the setting supplies entries or when the monitor holds
		// none. For example, an empty setting with two entries already on the monitor leaves those
		// entries untouched.
		if ((lutMetaInformationSetting != null && !lutMetaInformationSetting.isEmpty()) || lutMetaInformationData.isEmpty()) {
			addSubJob(new JobWriteRealtekLutMetaInformation(getMonitor(), lutMetaInformationReadWritable, lutMetaInformationSetting));
		}

		addSubJob(createJobCalibrateLookUpTables());

		// The listener keeps the map in alternateLutQualityData, which finish reads later.
		final RealtekMonitorCalibration self = this;
		addSubJob(new QualityResultCallable<>(getMonitor(), new JobCreateAlternateLutQualityData(monitor, getPatternGenerator(), getMeasurementDevice()),
				new ResultListener<Map<LutMetaInformationData, Map<LutNumber, LutQualityData>>>() {
					@Override
					public void applyResult(Map<LutMetaInformationData, Map<LutNumber, LutQualityData>> result) throws Exception {
						self.setAlternateLutQualityData(result);
					}
				}));

	}

	/**
	 * Returns no register idents, so this hook lists nothing to save after calibration.
	 */
	@Override
	protected final Collection<RegisterIdent> getRegisterIdentsToSaveAfterCalibration() {
		return Collections.emptyList();
	}

	/**
	 * Wraps the fourth backlight sensor calibration and stores its result in the quality data
	 * object fetched when the job is created.
	 */
	private QualityCallable<?> createJobCalibrateBacklightSensor4() {
		final CalibrationData data = getQualityData();
		return new QualityResultCallable<>(getMonitor(),
				new JobCalibrateBacklightSensor4(getMonitor(), getPatternGenerator(),
					getMeasurementDevice(), getQualitySetting().getBacklightSensor4CalibrationSetting()),
				new ResultListener<BacklightSensor4CalibrationData>() {
					@Override
					public void applyResult(BacklightSensor4CalibrationData result) throws Exception {
						data.setBacklightSensor4CalibrationData(result);
					}
				});
	}

	/**
	 * Programs the calibration data together with the alternate LUT data, then selects the active
	 * LUT variant. It sets the backlight when there is no sensor value register, copies input
	 * parameters to all ports, and optionally saves defaults and resets the hour counters.
	 */
	public final void finish(final CalibrationData data) throws IOException {
		final RealtekMonitor monitor = getMonitor();
		monitor.programCalibrationData(data, this.alternateLutQualityData);
		final List<LutMetaInformationData> lutMetaInformationData = getQualitySetting().getLutMetaInformationData();

		if (lutMetaInformationData != null && !lutMetaInformationData.isEmpty()) {
			int activeLutVariantAfterCalibration = getQualitySetting().getActiveLutVariantAfterCalibration();

			// An index at or beyond the number of variants is logged and replaced by 0. With three
			// variants, a setting of 3 gives 3 >= 3, so variant 0 is activated.
			if (activeLutVariantAfterCalibration >= lutMetaInformationData.size()) {
				LogHelper.assertFalse(this, "LUT variant %s has to be enabled, but have only %s!",
						activeLutVariantAfterCalibration,
						lutMetaInformationData.size());
				activeLutVariantAfterCalibration = 0; // Set to first if invalid index was specified
			}

			// COLOR_TEMPERATURE selects the LUT variant here, as it does in
			// prepareMonitorForCalibration. Each register change in this method is a write
			// followed by prog.
			final NumberRegister activeLutVariantRegister = (NumberRegister) getMonitor().getRegister(RegisterIdent.COLOR_TEMPERATURE);
			activeLutVariantRegister.write(Long.valueOf(activeLutVariantAfterCalibration));
			activeLutVariantRegister.prog();

			// The default variant is written only when the register exists and reports itself
			// available.
			if (getMonitor().hasRegister(RegisterIdent.DEFAULT_COLOR_TEMPERATURE)) {
				final NumberRegister defaultValueRegister = (NumberRegister) getMonitor().getRegister(RegisterIdent.DEFAULT_COLOR_TEMPERATURE);

				if (defaultValueRegister.isAvailable()) {
					defaultValueRegister.write(Long.valueOf(activeLutVariantAfterCalibration));
					defaultValueRegister.prog();
				}
			}
		}

		activateLutAfterCalibration();
		
		if (!getMonitor().hasRegister(RegisterIdent.BACKLIGHT_SENSOR_VALUE)) {
			// No backlight sensor value register: switch the brightness value according to the current LUT
			final NumberRegister backlight = (NumberRegister) getMonitor().getRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
			// The brightness value is the backlight register value stored in the active LUT
			// identifier, read after activateLutAfterCalibration has run.
			final LutHandler lutHandler = getMonitor().getLutHandler();
			backlight.write(Long.valueOf(lutHandler.getActiveLutIdentifier().getBacklightRegisterValue()));
			backlight.prog();
		}
		
		// Input port parameters are saved to all ports before the optional save as factory
		// defaults.
		monitor.saveInputPortParametersToAllPorts();

		if (getQualitySetting().isSaveAsFactoryDefaultsEnabled()) {
			monitor.saveAsDefaults();
		}

		if (getQualitySetting().isResetWorkingHoursEnabled()) {
			// Both hour counters are written as 0 first and programmed afterwards.
			final NumberRegister backlightOnHours = (NumberRegister) getMonitor().getRegister(RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL);
			final NumberRegister workingHours = (NumberRegister) getMonitor().getRegister(RegisterIdent.WORKING_HOURS);
			backlightOnHours.write(Long.valueOf(0));
			workingHours.write(Long.valueOf(0));
			backlightOnHours.prog();
			workingHours.prog();
		}
	}

	/**
	 * Returns a job that disables GCT through the LUT handler. Any exception is printed, and the
	 * job still returns null.
	 */
	protected final SimpleQualityCallable createJobDisableGct(final RealtekMonitor monitor) {
		return new SimpleQualityCallable(monitor, monitor1 -> {
			try {
				monitor1.getLutHandler().disableGct();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return null;
		});
	}

	/**
	 * Maps an EDID configuration to its monitor input port. Any other configuration gives null,
	 * which writeAssetInformation turns into an IOException.
	 */
	private RealtekMonitor.InputPort getInputPort(final EdidConfiguration edidConfiguration) {
		switch (edidConfiguration) {
			case DISPLAYPORT:
				return RealtekMonitor.InputPort.DP;
			case DVI_ANALOG:
				return RealtekMonitor.InputPort.VGA;
			case DVI_DIGITAL:
				return RealtekMonitor.InputPort.DVI;
			default:
				return null;
		}
	}

	/**
	 * Returns true when the setting has asset data with a serial number, MLFB or name, or a
	 * non-empty EDID map. Model number and hardware version alone don't count, and missing asset
	 * data gives false even when EDIDs are present.
	 */
	private boolean isAssetInfoContainedInSetting() {
		final CalibrationSetting setting = getQualitySetting();
		final AssetData assetData = setting.getAssetData();

		if (assetData == null) {
			return false;
		}

		if (assetData.getSerialNumber() != null) {
			return true;
		}

		if (assetData.getMlfb() != null) {
			return true;
		}

		if (assetData.getName() != null) {
			return true;
		}

		final Map<EdidConfiguration, byte[]> edids = setting.getEdids();

		if (edids != null && !edids.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Selects LUT0 through the COLOR_TEMPERATURE register and raises the red, green and blue
	 * temperature registers each to its own maximum. It zeroes the brightness offset if that
	 * register exists, then saves these input port parameters to all ports.
	 */
	private void prepareMonitorForCalibration() throws IOException {
		final RealtekMonitor monitor = getMonitor();

		final NumberRegister colorTemp = (NumberRegister) monitor.getRegister(RegisterIdent.COLOR_TEMPERATURE);

		// Select LUT0 for calibration
		colorTemp.write(Long.valueOf(0));
		colorTemp.prog();

		// Set the temperature registers to their maximum values
		for (final RegisterIdent idt : Arrays.asList(RegisterIdent.REDTEMP, RegisterIdent.GREENTEMP, RegisterIdent.BLUETEMP)) {
			final NumberRegister rReg = (NumberRegister) monitor.getRegister(idt);
			rReg.write(Long.valueOf(rReg.getMaxValue()));
			rReg.prog();
		}

		if (monitor.hasRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS_OFFSET)) {
			// Set brightness offset to zero
			final NumberRegister brightnessOffset = (NumberRegister) monitor.getRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS_OFFSET);
			brightnessOffset.write(Long.valueOf(0));
			brightnessOffset.prog();
		}

		monitor.saveInputPortParametersToAllPorts();
	}

	private void setAlternateLutQualityData(Map<LutMetaInformationData, Map<LutNumber, LutQualityData>> alternateLutQualityData) {
		this.alternateLutQualityData = alternateLutQualityData;
	}

	private void writeAssetInformation() throws IOException {
		// States the precondition checked when the sub-job was queued; it runs only with
		// assertions enabled.
		assert isAssetInfoContainedInSetting();

		final CalibrationSetting setting = getQualitySetting();
		final AssetData assetData = setting.getAssetData();
		final String serialNumber = assetData.getSerialNumber();
		final String mlfb = assetData.getMlfb();
		final String name = assetData.getName();
		final String modelNumber = assetData.getModelNumber();
		final String hardwareVersion = assetData.getHardwareVersion();
		// The manufacturing date is the current time at which this step runs.
		final Date manufacturingDate = new Date();
		final Map<EdidConfiguration, byte[]> edids = setting.getEdids();
		final RealtekMonitor monitor = getMonitor();
		final RealtekMonitorIdentification monitorIdentification = monitor.getMonitorIdentification();
		// With EDIDs, they are rekeyed by input port, combined with the asset fields into one
		// identification record and written to flash. Without EDIDs, only the asset info is set.
		if (edids != null && !edids.isEmpty()) {
			final Map<RealtekMonitor.InputPort, byte[]> inputEdids = new EnumMap<>(RealtekMonitor.InputPort.class);

			for (final Map.Entry<EdidConfiguration, byte[]> e : edids.entrySet()) {
				final EdidConfiguration configuration = e.getKey();
				final RealtekMonitor.InputPort port = getInputPort(configuration);

				if (port == null) {
					throw new IOException("Invalid EDID configuration: " + configuration);
				}

				inputEdids.put(port, e.getValue());
			}
			
			monitorIdentification.writeToFlash(RealtekMonitorIdentificationData.createAndAdaptEdid(inputEdids, name, serialNumber, modelNumber, mlfb, manufacturingDate, hardwareVersion));

			// Load the EDID back from the flash, retrying a few times on failure
			int counter = 0;

			// The counter is compared before incrementing. Failures seen at counter 0, 1 and 2 are
			// logged and retried, and the fourth failure is rethrown, so there are at most four
			// load attempts.
			while (true) {
				try {
					monitorIdentification.loadEdidFromFlash();
					break;
				} catch (final IOException e) {
					if (counter++ < 3) {
						LogHelper.info(this, "Retry laoding EDID!");
					} else {
						throw e;
					}
				}
			}
		} else { // No EDIDs given, so only the asset info is written
			// null is passed where the EDID path passes the model number.
			monitorIdentification.setAssetInfo(name, serialNumber, null, mlfb, manufacturingDate, hardwareVersion);
		}
	}

	/**
	 * This step is queued only when isAssetInfoContainedInSetting found asset data, and it names
	 * the USB configuration with the asset name and serial number.
	 */
	private void writeUsbConfiguration() throws IOException {
		final AssetData assetData = getQualitySetting().getAssetData();
		final RealtekMonitorUsbUtils usbUtils = new RealtekMonitorUsbUtils();
		usbUtils.writeUsbConfiguration(getMonitor(), assetData.getName(), assetData.getSerialNumber());
	}

	/**
	 * Computes ambient light sensor factors from register readings alone, with no pattern
	 * generator or measurement device. Each sensor yields one result entry, in sensor order.
	 */
	private static class JobCalibrateAmbientLightSensors extends AbstractQualityJob<RealtekMonitor, Collection<AmbientLightSensorCalibrationData>> {

		private final AmbientLightSensorCalibrationSetting setting;

		public JobCalibrateAmbientLightSensors(RealtekMonitor monitor, AmbientLightSensorCalibrationSetting setting) {
			// No pattern generator, measurement device or fourth argument is passed, matching the
			// false returns of both requirement checks.
			super(monitor, null, null, null);
			this.setting = setting;
		}

		@Override
		public int doGetEstimatedRunningTimeInSeconds() {
			return 1;
		}

		@Override
		public boolean isPatternGeneratorRequiredByThisCallable() {
			return false;
		}

		@Override
		protected void initSubJobs() throws ResourceException {
			// No subjobs

		}

		@Override
		protected Collection<AmbientLightSensorCalibrationData> doCall0() throws IOException {

			// LinkedHashMap keeps sensor 1 before sensor 2, so they receive indexes 0 and 1.
			final Map<RegisterIdent, RegisterIdent> registers = new LinkedHashMap<>();
			registers.put(RegisterIdent.AMBIENTLIGHT_1_VALUE, RegisterIdent.AMBIENTLIGHT_1_FACTOR);
			registers.put(RegisterIdent.AMBIENTLIGHT_2_VALUE, RegisterIdent.AMBIENTLIGHT_2_FACTOR);

			final Collection<AmbientLightSensorCalibrationData> result = new LinkedList<>();

			final RealtekMonitor monitor = getMonitor();
			int sensorIndex = -1;
			for (final Map.Entry<RegisterIdent, RegisterIdent> e : registers.entrySet()) {
				sensorIndex++;

				final RegisterIdent sensorIdent = e.getKey();
				final RegisterIdent factorIdent = e.getValue();

				// A sensor whose value or factor register is missing gets a placeholder entry with
				// value -1.0 and factor -1 instead of failing.
				if (!monitor.hasRegister(sensorIdent) || !monitor.hasRegister(factorIdent)) {
					result.add(new AmbientLightSensorCalibrationData(sensorIndex, -1.0, -1));
					continue;
				}

				@SuppressWarnings("unchecked")
				Register<Float> sensor = monitor.getRegister(sensorIdent);
				NumberRegister factor = (NumberRegister) getMonitor().getRegister(factorIdent);
				// The old factor is kept so it can be written back if a later step throws.
				Integer oldFactor = factor.read().intValue();

				try {
					// The factor is set to 1 before the sensor is read, and the new factor is
					// computed from that reading.
					factor.write(Long.valueOf(1));

					final int targetValue = setting.getSensorTargetValue();
					final float oldSensorValue = sensor.read().floatValue();
					// For example, a target of 500 and a reading of 40.0 give 12.5, which
					// Math.round turns into 13. A reading of 0 gives an infinite quotient, which
					// Math.round maps to Integer.MAX_VALUE.
					final int newFactor = Math.round(targetValue / oldSensorValue);
					// The factor must lie strictly between the register's minimum and maximum, so
					// a value equal to either bound is rejected as well.
					if (newFactor <= factor.getMinValue() || newFactor >= factor.getMaxValue()) {
						throw new IOException(String.format("%s cannot be calibrated: required factor=%d", sensorIdent.name(), newFactor));
					}

					factor.write(Long.valueOf(newFactor));
					factor.prog();

					final Float sensorValue = sensor.read();
					result.add(new AmbientLightSensorCalibrationData(sensorIndex, sensorValue.floatValue(), newFactor));
				} catch (IOException ex) {
					factor.write(oldFactor.longValue());
					throw ex;
				}
			}
			return result;
		}

		@Override
		public void cleanUp(boolean abnormalTermination) throws Exception {
			// No clean up	
		}

		@Override
		public boolean isMeasurementDeviceRequiredByThisCallable() {
			return false;
		}

	}

	/**
	 * An inner, non-static job, so it can read the outer setting and quality data. For each LUT
	 * meta-information entry on the monitor, it builds a map from LUT number to quality data.
	 */
	private class JobCreateAlternateLutQualityData
			extends AbstractQualityJob<RealtekMonitor, Map<LutMetaInformationData, Map<LutNumber, LutQualityData>>> {

		protected JobCreateAlternateLutQualityData(RealtekMonitor monitor, PatternGenerator patternGenerator, MeasurementDevice measurementDevice) {
			super(monitor, patternGenerator, measurementDevice, null);
		}

		@Override
		public int doGetEstimatedRunningTimeInSeconds() {
			// Estimates ten seconds per LUT calibration setting; for example, four settings give
			// 40 seconds.
			return RealtekMonitorCalibration.this.getQualitySetting().getLutCalibrationSettings().size() * 10;
		}

		@Override
		public boolean isPatternGeneratorRequiredByThisCallable() {
			return false;
		}

		@Override
		protected void initSubJobs() throws ResourceException {
			// Nothing to be done here
		}

		@Override
		protected Map<LutMetaInformationData, Map<LutNumber, LutQualityData>> doCall0() throws IOException {
			final RealtekMonitor monitor = getMonitor();

			// Meta-information is read from the monitor when the job runs, so it sees what the
			// earlier write sub-job stored.
			final List<LutMetaInformationData> datas = monitor.getLutMetaInformationReadWritable().read();
			final Map<LutMetaInformationData, Map<LutNumber, LutQualityData>> result = new LinkedHashMap<>();
			final DisplayResponseFunction displayResponseFunction = monitor.getDisplayResponseFunction();

			for (final LutMetaInformationData data : datas) {
				// Each variant gets its own clone of the setting, and the display response
				// function check is switched off on the LUT settings taken from that clone.
				final CalibrationSetting calibrationSetting = RealtekMonitorCalibration.this.getQualitySetting().clone();
				final Map<LutNumber, LutQualityData> lutQualityDatas = new LinkedHashMap<>();

				CalibrationData calibrationData = RealtekMonitorCalibration.this.getQualityData();
				if (data.isColor()) {
					final List<LutCalibrationSetting> lutCalibrationSettings = calibrationSetting.getLutCalibrationSettings();
					// For a color variant with a non-color display response function, each
					// configured LUT number maps to null, so the keys still match the LUT
					// settings.
					if (!displayResponseFunction.isColor()) {
						// Display response function is not a color one: fill the data with null
						for (final LutCalibrationSetting s : lutCalibrationSettings) {
							lutQualityDatas.put(s.getLutNumber(), null);
						}
					} else {
						lutCalibrationSettings.forEach(s -> s.setDisplayResponseFunctionCheckEnabled(false));

						// The created LUT calibration jobs run synchronously here, and the
						// listener stores each result under its LUT number. Any failure is wrapped
						// in an IOException that ends the whole job.
						Collection<QualityCallable<?>> jobs = JobCalibrateLookUpTablesEizoDtLcd.create(monitor,
								getPatternGenerator(), getMeasurementDevice(), calibrationSetting, calibrationData, data,
								r -> lutQualityDatas.put(r.getLutNumber(), r), getProgressSupport().asProgressListener());
						for (QualityCallable<?> q : jobs) {
							try {
								q.call();
							} catch (Exception e) {
								throw new IOException(e);
							}
						}
					}
				} else {
					// Non-color variants reuse the LUT quality data already held in the
					// calibration data instead of measuring again.
					for (final LutQualityData lutQualityData : RealtekMonitorCalibration.this.getQualityData().getUnmodifiableLutQualityDataList()) {
						lutQualityDatas.put(lutQualityData.getLutNumber(), lutQualityData);
					}
				}

				// Results keep the order of the meta-information list, since both maps are
				// LinkedHashMaps.
				result.put(data, lutQualityDatas);
			}

			return result;
		}

		@Override
		public void cleanUp(boolean abnormalTermination) throws Exception {
			// Nothing to be done here
		}

		@Override
		public boolean isMeasurementDeviceRequiredByThisCallable() {
			return false;
		}

	}
}

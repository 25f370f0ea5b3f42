/*
 * Builds the ordered list of sub-jobs for a monitor quality check. For each valid, enabled per-LUT
 * setting it queues a job that activates that LUT, then optional backlight, internal calibration
 * sensor and display response function measurements. The result listeners of those jobs all write
 * into one LutQualityData per LUT, which is added to the check's quality data. Reference values
 * for the backlight and sensor comparisons come from the stored calibration data of each LUT
 * identifier. Subclasses only supply the quality data object.
 */
package com.garrolor.dt.quality.check;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.AbstractQualityCheckData;
import com.garrolor.dt.commons.quality.data.BacklightState;
import com.garrolor.dt.commons.quality.data.GammaModelConformanceData;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.QualityDataStateProvider;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.setting.LutQualityCheckSetting;
import com.garrolor.dt.commons.quality.setting.QualityCheckSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.state.State;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.LutIdentifierDataHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityAction;
import com.garrolor.dt.quality.api.JobActivateLut;
import com.garrolor.dt.quality.api.JobMeasureColorValueResponseFunction;
import com.garrolor.dt.quality.api.QualityJob;
import com.garrolor.dt.quality.job.JobMeasureBacklightState;
import com.garrolor.dt.quality.job.JobMeasureFrontSensorValues;
import com.garrolor.dt.quality.measurement.MeasurementDeviceResponseMeasurement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * DATA is the result object that the listeners fill; SETTING supplies the per-LUT settings, the
 * greylevel count and the register reset flag.
 */
public abstract class AbstractQualityCheck<DATA extends AbstractQualityCheckData, SETTING extends QualityCheckSetting>
    extends AbstractQualityAction<Monitor, DATA, SETTING> {

  public AbstractQualityCheck(
      Monitor monitor,
      PatternGenerator patternGenerator,
      MeasurementDevice measurementDevice,
      SETTING qualityCheckSetting,
      ResultListener<DATA> resultListener,
      ProgressListener... progressListeners
      ) throws ResourceException {
    super(monitor, patternGenerator, measurementDevice, qualityCheckSetting, resultListener, progressListeners);
  }

  /**
   * Example: with settings for LUTs 1, 2 and 3 while LUT 2 is active, jobs are queued for 2, then
   * 1, then 3, and finally a job that reactivates LUT 2.
   */
  @Override
  protected final void initActionSubJobs() throws ResourceException {
    // Read once at setup, before any queued activation job runs, so it names the LUT the user had
    // active.
    LutNumber currentLutNumber = LutAccessHelper.getActiveLutNumber(getMonitor());

    /*
     * Jobs for the currently active LUT are added first; all other LUTs are collected and handled afterwards.
     * Finally the originally active LUT is activated again.
     */

    /* LUTs handled after the active one */
    List<LutQualityCheckSetting> settings = new ArrayList<LutQualityCheckSetting>();
    for (LutQualityCheckSetting setting : getQualitySetting().getLutQualityCheckSettings()) {
      // If no setting matches the active LUT, every setting is deferred and handled in its
      // original order; a duplicate matching setting is handled immediately each time.
      if (setting.getLutNumber().equals(currentLutNumber)) {
        /* currently active LUT */
        doInitJobs(setting);
      } else {
        /* other LUTs are deferred */
        settings.add(setting);
      }
    }

    for (LutQualityCheckSetting setting : settings) {
      doInitJobs(setting);
    }

    // The identifier is also taken at setup time, so the final job restores exactly the LUT that
    // was active before the check.
    final LutIdentifier activeLutIdentifier = LutAccessHelper.getActiveLutIdentifier(getMonitor());
    addSubJob(
        new JobActivateLut(
            getMonitor(),
            activeLutIdentifier,
            true,
            getQualitySetting().isRegisterValuesResetEnabled()));
  }

  /**
   * Precondition: the monitor is an LcdMonitor, which doInitJobs checks before calling. The
   * listener first applies the measured state to the LUT data, then compares it with the
   * calibration reference.
   */
  private JobMeasureBacklightState createJobMeasureBacklightSensorValue(final LutQualityData lutQualityData) {
    assert getMonitor() instanceof LcdMonitor; // Method should only be called if Monitor supports backlight measurement
    return new JobMeasureBacklightState(
        (LcdMonitor) getMonitor(),
        new ResultListener<BacklightState>() {

          @Override
          public void applyResult(BacklightState result) throws IOException {
            result.apply(lutQualityData);

            final LutNumber lutNumber = lutQualityData.getLutNumber();
            // Without a LUT number there is no calibration reference to look up, so only the raw
            // backlight state is kept and the ISS state stays unset.
            if (lutNumber == null) {
              return;
            }

            // derive the ISS state from the backlight sensor value stored with the calibration data
            final LutQualityData lutCalibrationData =
                LutIdentifierDataHelper
                    .getInstance()
                    .getCalibrationData(LutAccessHelper.getLutIdentifier(getMonitor(), lutQualityData.getLutNumber()))
                    .getLutQualityData(lutNumber);

            // The ISS state compares the backlight sensor value stored at calibration with the one
            // just measured for the same LUT.
            final State issState = QualityDataStateProvider.createIssState(
                lutCalibrationData.getBacklightSensorValue(),
                lutQualityData.getBacklightSensorValue());
            lutQualityData.setIssState(issState);
          }
        },
        getProgressSupport().asProgressListener());
  }

  /**
   * The greylevel count comes from the check setting. The listener reads the luminance function
   * from the same measurement provider that the job used, so the provider must be created here and
   * shared with it.
   */
  private JobMeasureColorValueResponseFunction createJobMeasureDisplayResponseFunction(
      final LutQualityData data,
      final LuminanceCorrectionState luminanceCorrectionState) throws ResourceException {

    // Captured when the job is created, so the gamma model used for the conformance data belongs
    // to the LUT identifier seen at setup.
    final LutIdentifier lutIdentifier = LutAccessHelper.getLutIdentifier(getMonitor(), data.getLutNumber());
    final MeasurementDeviceResponseMeasurement measurementProvider =
        new MeasurementDeviceResponseMeasurement(isColorMeasurementPossible(), getMeasurementDevice(), getPatternGenerator());
    return new JobMeasureColorValueResponseFunction(
        getQualitySetting().getNumberOfGreylevels(),
        luminanceCorrectionState,
        getMonitor(),
        getPatternGenerator(),
        getMeasurementDevice(),
        measurementProvider,
        new ResultListener<Void>() {
      @Override
      public void applyResult(Void v) throws IOException {

        final DisplayResponseFunction drf = measurementProvider.getLuminanceFunction();
        final GammaModelConformanceData gammaModelConformanceData = new GammaModelConformanceData(
            drf,
            lutIdentifier.getGammaModelData());

        data.setGammaModelConformanceData(gammaModelConformanceData);

        // the LuminanceCorrectionState is stored together with the response function data
        data.setLuminanceCorrectionState(luminanceCorrectionState);
      }
    },
    getProgressSupport().asProgressListener());
  }

  /**
   * Callers reach this only after isInternalCalibrationSensorMeasurementEnabled has confirmed an
   * EizoDtLcd with a front sensor. The listener stores the measured values and derives the ICS
   * state by comparing them with the stored reference.
   */
  private QualityJob<? extends EizoDtMonitor, InternalCalibrationSensorData> createJobMeasureInternalCalibrationSensorData(
      final LutQualityData data,
      final InternalCalibrationSensorData calibrationSensorData) throws ResourceException {
    final ResultListener<InternalCalibrationSensorData> resultListener = new ResultListener<InternalCalibrationSensorData>() {
      @Override
      public void applyResult(InternalCalibrationSensorData result) {
        data.setInternalCalibrationSensorData(result);

        final State icsState = QualityDataStateProvider.createIcsState(calibrationSensorData, result);
        data.setIcsState(icsState);
      }
    };
    if (getMonitor() instanceof EizoDtLcd) {
      // The front sensor job measures the same color values that the calibration reference holds,
      // so the reference and measured sets line up.
      Collection<ColorValueMonochrome> ddls = calibrationSensorData.getColorValues();
      return new JobMeasureFrontSensorValues(
          (EizoDtLcd) getMonitor(),
          ddls,
          false,
          resultListener,
          getProgressSupport().asProgressListener());
    } else {
      assert false : "Expected monitor to be of type EizoDtLcd or EizoDtCrt, but is " + getMonitor().getClass();
    }
    return null;
  }

  /**
   * Invalid or disabled settings are skipped silently, and an invalid LUT identifier is logged and
   * skipped; in both cases no LutQualityData is added. Otherwise jobs are queued as: activate,
   * backlight, ICS, then response function.
   */
  private void doInitJobs(final LutQualityCheckSetting setting) throws ResourceException {
    if (!setting.isValid() || !setting.isEnabled()) {
      return;
    }

    final LutNumber lutNumber = setting.getLutNumber();

    final LutIdentifier lutIdentifier = LutAccessHelper.getLutIdentifier(getMonitor(), lutNumber);
    if (!lutIdentifier.isValid()) {
      LogHelper.warn(this, "Can't check invalid LUT (%s)!", lutIdentifier);
      return;
    }

    // Shared by every listener created below for this LUT; the listeners fill it in place as each
    // job delivers its result.
    final LutQualityData qualityData = new LutQualityData(lutNumber);

    /*
     * activate LUT for measurements
     */
    addSubJob(new JobActivateLut(
        getMonitor(),
        lutIdentifier,
        Boolean.TRUE,
        getQualitySetting().isRegisterValuesResetEnabled()));

    // Backlight measurement needs both an LCD monitor and the setting flag.
    if (getMonitor() instanceof LcdMonitor) {
      if (setting.isBacklightSensorMeasured()) {
        addSubJob(createJobMeasureBacklightSensorValue(qualityData));
      }
    }

    if (isInternalCalibrationSensorMeasurementEnabled(setting)) {
      final InternalCalibrationSensorData sensorData = LutIdentifierDataHelper
          .getInstance()
          .getCalibrationData(lutIdentifier)
          .getLutQualityData(lutNumber)
          .getInternalCalibrationSensorData();

      // If no reference values are stored, the check only warns and queues no ICS job, so the ICS
      // data and state stay unset.
      if (sensorData != null) {
        addSubJob(createJobMeasureInternalCalibrationSensorData(qualityData, sensorData));
      } else {
        LogHelper.warn(this, "Can't measure ICS values for %s, because there are no reference values!", lutNumber);
      }
    }

    if (setting.isResponseFunctionMeasured()) {
      // The luminance correction state is read from the identifier now and saved with the measured
      // response function.
      addSubJob(createJobMeasureDisplayResponseFunction(qualityData, lutIdentifier.getLuminanceCorrectionState()));
    }

    // Added at setup time, even when no measurement job was queued for this LUT.
    getQualityData().addLutQualityData(qualityData);
  }

  /**
   * Returns true only when the setting asks for it, the monitor is an EizoDtLcd and that monitor
   * reports a non-null front sensor.
   */
  private boolean isInternalCalibrationSensorMeasurementEnabled(LutQualityCheckSetting setting) throws ResourceException {
    if (!setting.isInternalCalibrationSensorMeasured()) {
      return false;
    }
    if (getMonitor() instanceof EizoDtLcd) {
      return ((EizoDtLcd) getMonitor()).getFrontSensor() != null;
    } else {
      return false;
    }
  }

}

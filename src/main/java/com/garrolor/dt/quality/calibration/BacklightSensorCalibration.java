package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.calibration.BacklightSensor4CalibrationData;
import com.garrolor.dt.commons.quality.data.calibration.SeparateBacklightSensorCalibrationData;
import com.garrolor.dt.commons.quality.setting.SeparateBacklightSensorCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityAction;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.api.JobCalibrateBacklightSensor3Pixware;
import com.garrolor.dt.quality.api.JobCalibrateBacklightSensor4Hires;
import com.garrolor.dt.quality.api.JobCalibrateBacklightSensor4Pixware;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Calibrates the BacklightSensor3 and BacklightSensor4.
 */
public class BacklightSensorCalibration extends AbstractQualityAction<LcdMonitor, SeparateBacklightSensorCalibrationData, SeparateBacklightSensorCalibrationSetting> {


  /**
   * @param monitor The LCD monitor whose backlight sensor should be calibrated.
   * @param patternGenerator The DATools pattern generator.
   * @param measurementDevice The measurement device for the calibration.
   * @param qualitySetting The calibration settings.
   * @param qualityDataConsumer Receives the created calibration data.
   * @param progressListeners Listeners informed about the progress.
   * @throws ResourceException see {@link AbstractQualityAction}
   */
  public BacklightSensorCalibration(final LcdMonitor monitor, final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice, final SeparateBacklightSensorCalibrationSetting qualitySetting,
                                      final ResultListener<SeparateBacklightSensorCalibrationData> qualityDataConsumer, final ProgressListener... progressListeners) throws ResourceException {
    super(monitor, patternGenerator, measurementDevice, qualitySetting, qualityDataConsumer, progressListeners);
  }

  /**
   * Every run starts with new data built from the given monitor and measurement device info.
   */
  @Override
  protected final SeparateBacklightSensorCalibrationData createQualityData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo) {
    return new SeparateBacklightSensorCalibrationData(monitorInfo, measurementDeviceInfo);
  }

  /**
   * The following jobs are possible if the listed conditions are fulfilled:
   *
   * <ul>
   *   <li><em>JobCalibrateBacklightSensor4 (Hires)</em><br>
   *        {@code if monitor instanceof HiresLCD}</li>
   *   <li><em>JobCalibrateBacklightSensor4 (Pixware)</em><br>
   *        {@code if monitor instanceof PixwareMonitor && monitor.hasBacklightSensor4()}</li>
   *   <li><em>JobCalibrateBacklightSensor3 (Pixware)</em><br>
   *        {@code if monitor instanceof PixwareMonitor && !monitor.hasBacklightSensor4()}</li>
   * </ul>
   *
   * @see JobCalibrateBacklightSensor4Hires
   * @see JobCalibrateBacklightSensor4Pixware
   * @see JobCalibrateBacklightSensor3Pixware
   */
  @Override
  protected final void initActionSubJobs() throws ResourceException {

    // Sensor 4 jobs are collected here and handed over together at the end. At most one job enters
    // the queue.
    final Queue<AbstractQualityJob<? extends Monitor, ?>> jobs = new ConcurrentLinkedQueue<>();

    // Shared by both sensor 4 jobs and writes their result into this action's quality data. The
    // sensor 3 job takes no listener, so nothing is stored for it here.
    final ResultListener<BacklightSensor4CalibrationData> listener = new ResultListener<BacklightSensor4CalibrationData>() {
      @Override
      public void applyResult(final BacklightSensor4CalibrationData backlightSensor4CalibrationData) throws Exception {
        getQualityData().setBacklightSensor4CalibrationData(backlightSensor4CalibrationData);
      }
    };

    // PixwareMonitor is tested before HiresLCD. A monitor of neither type gets no job, and
    // addSubJobs then receives an empty queue.
    if (getMonitor() instanceof PixwareMonitor) {
      if (getMonitor().hasBacklightSensor4()) {
        jobs.add(new JobCalibrateBacklightSensor4Pixware((PixwareMonitor) getMonitor(), getPatternGenerator(), getMeasurementDevice(), listener,
                                                         getQualitySetting().getBacklightSensor4CalibrationSetting(), getProgressSupport().asProgressListener()));
      } else {
        // Added directly instead of through the queue. This job takes neither the measurement
        // device nor a calibration setting.
        addSubJob(new JobCalibrateBacklightSensor3Pixware((PixwareMonitor) getMonitor(), getPatternGenerator(), getProgressSupport().asProgressListener()));
      }
    } else if (getMonitor() instanceof HiresLCD) {
      final HiresLCD hiresLCD = (HiresLCD) getMonitor();

      jobs.add(new JobCalibrateBacklightSensor4Hires(hiresLCD, getPatternGenerator(), getMeasurementDevice(), listener, getQualitySetting().getBacklightSensor4CalibrationSetting(),
                                                     getProgressSupport().asProgressListener()));
    }
    addSubJobs(jobs);

  }
}

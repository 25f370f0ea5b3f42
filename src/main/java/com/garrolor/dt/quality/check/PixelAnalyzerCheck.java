/*
 * Runs a single pixel analyzer job on a high-resolution LCD, outside the per-LUT check base, so no
 * LUT is activated. The job's listener records the monitor timing and stores one or two
 * PixelAnalyzerData entries on the check data. The frame count on that data is set from the
 * settings when the data is created.
 */
package com.garrolor.dt.quality.check;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.PixelAnalyzerCheckData;
import com.garrolor.dt.commons.quality.data.PixelAnalyzerData;
import com.garrolor.dt.commons.quality.setting.PixelAnalyzerCheckSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityAction;
import com.garrolor.dt.quality.job.JobRunPixelAnalyzer;

public class PixelAnalyzerCheck extends AbstractQualityAction<HiresLCD, PixelAnalyzerCheckData, PixelAnalyzerCheckSetting> {

  public PixelAnalyzerCheck(
      HiresLCD monitor,
      PatternGenerator patternGenerator,
      PixelAnalyzerCheckSetting qualitySetting,
      ResultListener<PixelAnalyzerCheckData> resultListener,
      ProgressListener... progressListeners) throws ResourceException {
    // The base action receives null as its measurement device.
    super(monitor, patternGenerator, null, qualitySetting, resultListener, progressListeners);
  }

  @Override
  protected final PixelAnalyzerCheckData createQualityData(
      MonitorInfo monitorInfo,
      MeasurementDeviceInfo measurementDeviceInfo) {
    final PixelAnalyzerCheckData data = new PixelAnalyzerCheckData(monitorInfo);
    // Records the same frame count that initActionSubJobs passes to the analyzer job.
    data.setNumberOfCheckedFrames(this.getQualitySetting().getNumberOfFramesToCheck());
    return data;
  }

  @Override
  protected final void initActionSubJobs() throws ResourceException {
    // The pattern generator is taken from the monitor itself, and the frame count is cast to int
    // for the job.
    addSubJob(
        new JobRunPixelAnalyzer(
            getMonitor(),
            getMonitor().getPatternGenerator(),
            (int) getQualitySetting().getNumberOfFramesToCheck(),
            new ResultListener<PixelAnalyzerData[]>() {
              @Override
              public void applyResult(PixelAnalyzerData[] result) throws Exception {
                // Timing is read when the result arrives, after the analyzer has run.
                getQualityData().getMonitorInfo().setTiming(getMonitor().getTiming());
                // With two or more results, index 1 becomes the main data and index 0 the second
                // channel. For example, [a, b] stores b as main and a as second channel. Any
                // further elements are ignored, and a single result becomes the main data.
                if (result.length > 1) {
                  getQualityData().setPixelAnalyzerData(result[1]);
                  getQualityData().setPixelAnalyzerDataSecondChannel(result[0]);
                } else {
                  getQualityData().setPixelAnalyzerData(result[0]);
                }
              }
            },
            getProgressSupport().asProgressListener()));
  }

}

/*
 * A quality check producing HandsOnData with a caller-supplied measurement device. Job setup is
 * inherited from the per-LUT base class, and only the result object is created here.
 */
package com.garrolor.dt.quality.check;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.HandsOnData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.setting.HandsOnCheckSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

public class HandsOnCheck extends AbstractQualityCheck<HandsOnData, HandsOnCheckSetting> {

  public HandsOnCheck(
      Monitor monitor,
      PatternGenerator patternGenerator,
      MeasurementDevice measurementDevice,
      HandsOnCheckSetting qualityCheckSetting,
      ResultListener<HandsOnData> resultListener,
      ProgressListener... progressListeners) throws ResourceException {
    super(monitor, patternGenerator, measurementDevice, qualityCheckSetting, resultListener, progressListeners);
  }

  /**
   * Final, so the HandsOnData type cannot be changed by subclasses; the inherited listeners add
   * LUT results to this object.
   */
  @Override
  protected final HandsOnData createQualityData(
      MonitorInfo monitorInfo,
      MeasurementDeviceInfo measurementDeviceInfo) {
    return new HandsOnData(monitorInfo, measurementDeviceInfo);
  }

}

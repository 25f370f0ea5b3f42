/*
 * A quality check producing HandsOffData that is built without a measurement device. The per-LUT
 * job setup is inherited unchanged, and this class supplies only the data object.
 */
package com.garrolor.dt.quality.check;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.HandsOffData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.setting.HandsOffCheckSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

public class HandsOffCheck extends AbstractQualityCheck<HandsOffData, HandsOffCheckSetting> {

  public HandsOffCheck(
      Monitor monitor,
      PatternGenerator patternGenerator,
      HandsOffCheckSetting qualityCheckSetting,
      ResultListener<HandsOffData> resultListener,
      ProgressListener... progressListeners) throws ResourceException {
    // The base class receives null as its measurement device.
    super(monitor, patternGenerator, null, qualityCheckSetting, resultListener, progressListeners);
  }

  /**
   * Wraps the given monitor and device info in the HandsOffData that the inherited LUT jobs fill.
   */
  @Override
  protected final HandsOffData createQualityData(
      MonitorInfo monitorInfo,
      MeasurementDeviceInfo measurementDeviceInfo) {
    return new HandsOffData(monitorInfo, measurementDeviceInfo);
  }

}

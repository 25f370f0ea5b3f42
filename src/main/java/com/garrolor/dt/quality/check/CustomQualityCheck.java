/*
 * A quality check whose result is a CustomQualityCheckData. All per-LUT job setup comes from the
 * base class, and this class only creates the data object that those jobs fill.
 */
package com.garrolor.dt.quality.check;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.CustomQualityCheckData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.setting.CustomQualityCheckSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

public class CustomQualityCheck
    extends AbstractQualityCheck<CustomQualityCheckData, CustomQualityCheckSetting> {

  public CustomQualityCheck(
      Monitor monitor,
      PatternGenerator patternGenerator,
      MeasurementDevice measurementDevice,
      CustomQualityCheckSetting qualityCheckSetting,
      ResultListener<CustomQualityCheckData> resultListener,
      ProgressListener... progressListeners) throws ResourceException {
    super(monitor, patternGenerator, measurementDevice, qualityCheckSetting, resultListener, progressListeners);
  }

  /**
   * The base action calls this to create the result object from the monitor and measurement device
   * info; final, so subclasses cannot change the data type.
   */
  @Override
  protected final CustomQualityCheckData createQualityData(
      MonitorInfo monitorInfo,
      MeasurementDeviceInfo measurementDeviceInfo) {
    return new CustomQualityCheckData(monitorInfo, measurementDeviceInfo);
  }

}

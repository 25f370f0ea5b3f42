package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;

import javax.persistence.Entity;

/**
 * Data from a monitor firmware update.
 */
@Entity
public class HiresFirmwareUpdateData extends FirmwareUpdateData {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructor.
   * 
   * @param monitorInfo basic information about the monitor device
   * @param measurementDeviceInfo basic information about the measurement device used
   */
  public HiresFirmwareUpdateData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo) {
    // Uses the two-argument super constructor, so no quality data type is passed here, unlike the
    // boot and FPGA update data.
    super(monitorInfo, measurementDeviceInfo);
  }
  
  /**
   * No-arg constructor for Hibernate.
   */
  public HiresFirmwareUpdateData() {
    super();
  }

}

package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;

import javax.persistence.Entity;

/**
 * Data from a boot program update of a hires monitor.
 */
@Entity
public class HiresBootUpdateData extends FirmwareUpdateData {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructor.
   * 
   * @param monitorInfo basic information about the monitor device
   * @param measurementDeviceInfo basic information about the measurement device used
   */
  public HiresBootUpdateData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo) {
    // Tags the record as a boot program update, unlike HiresFirmwareUpdateData, which passes no
    // quality data type.
    super(monitorInfo, measurementDeviceInfo, QualityDataType.BOOTPROGRAM_UPDATE);
  }
  
  /**
   * No-arg constructor for Hibernate.
   */
  public HiresBootUpdateData() {
    super();
  }

}

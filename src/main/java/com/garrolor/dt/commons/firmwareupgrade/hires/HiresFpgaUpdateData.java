package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;

import javax.persistence.Entity;

/**
 * Data from an FPGA update of a hires monitor.
 */
@Entity
public class HiresFpgaUpdateData extends FirmwareUpdateData {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructor.
   * 
   * @param monitorInfo basic information about the monitor device
   * @param measurementDeviceInfo basic information about the measurement device used
   */
  public HiresFpgaUpdateData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo) {
    // Tags the record as an FPGA update, so it can be told apart from firmware and boot updates.
    super(monitorInfo, measurementDeviceInfo, QualityDataType.FPGA_UPDATE);
  }
  
  /**
   * No-arg constructor for Hibernate.
   */
  public HiresFpgaUpdateData() {
    super();
  }

}

package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateSetting;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * Contains the instructions to perform a firmware upgrade for Hires monitors. The selected HiresFirmwarePackage specifies which firmware file to use.
 */
@Entity
public class HiresFirmwareUpdateSetting extends FirmwareUpdateSetting<HiresFirmwarePackage> {
  private static final long serialVersionUID = 1L;
  
  /**
   * @param monitorDeviceId the identifier of the monitor that should be updated with this setting
   */
  public HiresFirmwareUpdateSetting(String monitorDeviceId) {
    super(monitorDeviceId);
  }
  
  @SuppressWarnings("unused")
  private HiresFirmwareUpdateSetting() {
    // JPA
    super();
  }

  /**
   * {@inheritDoc}
   */
  @OneToOne(cascade = CascadeType.ALL)
  @Override
  public HiresFirmwarePackage getFirmwarePackage() {
    return super.doGetFirmwarePackage();
  }

}

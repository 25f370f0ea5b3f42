package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateSetting;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * Contains the instructions to perform a boot program upgrade for Hires monitors. The selected HiresBootPackage specifies which firmware file to use.
 */
@Entity
public class HiresBootUpdateSetting extends FirmwareUpdateSetting<HiresBootPackage> {
  private static final long serialVersionUID = 1L;
  
  /**
   * @param monitorDeviceId the identifier of the monitor that should be updated with this setting
   */
  public HiresBootUpdateSetting(String monitorDeviceId) {
    super(monitorDeviceId);
  }
  
  @SuppressWarnings("unused")
  private HiresBootUpdateSetting() {
    // JPA
    super();
  }

  /**
   * {@inheritDoc}
   */
  @OneToOne(cascade = CascadeType.ALL)
  @Override
  public HiresBootPackage getFirmwarePackage() {
    return super.doGetFirmwarePackage();
  }

}

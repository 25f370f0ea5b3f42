package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateSetting;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * Contains the instructions to perform an FPGA upgrade for Hires monitors. The selected HiresFpgaPackage specifies which firmware file to use.
 */
@Entity
public class HiresFpgaUpdateSetting extends FirmwareUpdateSetting<HiresFpgaPackage> {
  private static final long serialVersionUID = 1L;

  /**
   * Boxed, so a stored row may hold null. The getter treats null as disabled.
   */
  private Boolean writingToBackupSectorEnabled;

  /**
   * @param monitorDeviceId the identifier of the monitor that should be updated with this setting
   */
  public HiresFpgaUpdateSetting(String monitorDeviceId) {
    super(monitorDeviceId);
  }

  @SuppressWarnings("unused")
  private HiresFpgaUpdateSetting() {
    // JPA
    super();
  }

  /**
   * {@inheritDoc}
   */
  @OneToOne(cascade = CascadeType.ALL)
  @Override
  public HiresFpgaPackage getFirmwarePackage() {
    return super.doGetFirmwarePackage();
  }

  /**
   * A null value is replaced by false and kept in the field, so this never returns null.
   */
  public Boolean getWritingToBackupSectorEnabled() {
    if (writingToBackupSectorEnabled == null) {
      writingToBackupSectorEnabled = false;
    }
    return writingToBackupSectorEnabled;
  }

  /**
   * Accepts null, which the getter later turns into false.
   */
  public void setWritingToBackupSectorEnabled(Boolean writingToBackupSectorEnabled) {
    this.writingToBackupSectorEnabled = writingToBackupSectorEnabled;
  }

}

package com.garrolor.dt.mdev.sequel.uslm;

import com.garrolor.dt.mdev.sequel.api.SequelLuminanceMeterSetting;

import javax.persistence.Entity;

/**
 * <p>
 * Holds the setting for a Sequel Universal Serial Luminance Meter.
 * </p>
 */
@Entity
public final class USLMSetting
    extends SequelLuminanceMeterSetting {
  /** Just to keep java happy with Serializable. */
  private static final long serialVersionUID = 1L;

  /** Just a default constructor. */
  public USLMSetting() {
    // Binds this setting to USLM; JPA needs this public no-argument constructor to create the
    // entity.
    super(USLM.class);
  }
}

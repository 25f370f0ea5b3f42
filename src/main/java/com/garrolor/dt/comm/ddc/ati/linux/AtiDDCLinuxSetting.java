package com.garrolor.dt.comm.ddc.ati.linux;

import com.garrolor.dt.comm.ddc.api.DDCSettingLinux;
import com.garrolor.dt.comm.ddc.ati.AtiDDCSetting;
import com.garrolor.dt.comm.ddc.ati.AtiDeviceConfiguration;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * The <code>AtiDDCLinuxSetting</code> identifies a given Display
 * Configuration on an ATI card.
 * 
 */
@Entity
public class AtiDDCLinuxSetting extends DDCSettingLinux implements
    AtiDDCSetting {

  private static final long serialVersionUID = 1L;

  private AtiDeviceConfiguration configuration;

  /**
   * Creates a {@link AtiDDCLinuxSetting} with the given configuration.
   * 
   * @param configuration see {@link #getConfiguration()}
   */
  public AtiDDCLinuxSetting(AtiDeviceConfiguration configuration) {

    super(AtiDDCLinux.class, AtiDDCLinuxSetting.class.getSimpleName());
    this.configuration = configuration;
  }

  /** Mandatory no-arg constructor for JavaBeans resp. hibernate support. */
  @Deprecated
  protected AtiDDCLinuxSetting() {

    // The configuration stays null until it is set later. Clone and callers of getConfiguration
    // must allow for that.
    this(null);
  }

  @Override
  public final AtiDDCLinuxSetting clone() {

    AtiDDCLinuxSetting setting;
    setting = (AtiDDCLinuxSetting) super.clone();

    if (this.configuration != null) {
      // The configuration is deep-copied so the clone and the original never share one mutable
      // configuration.
      setting.configuration = this.configuration.clone();
    }
    return setting;
  }

  @Override
  public AtiDeviceConfiguration getConfiguration() {

    return this.configuration;
  }

  @Override
  @Transient
  public final String getPortDescription() {

    // The description is fixed and carries no driver or display index.
    return "ATI";
  }

  public void setConfiguration(AtiDeviceConfiguration configuration) {

    this.configuration = configuration;
  }

}

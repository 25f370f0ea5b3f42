package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

/**
 * {@link CascadingProvidedSerialPortSetting} implements the port where all persistence operations are cascaded
 * to the supplying {@link CommDeviceSetting}.
 * 
 * 
 */
@Entity
public class CascadingProvidedSerialPortSetting extends ProvidedSerialPortSetting {

  /** The identifier for Serialization. */
  private static final long serialVersionUID = 1L;

  /**
   * Takes an explicit Comm class instead of the default used by the other constructor.
   */
  public CascadingProvidedSerialPortSetting(Class<? extends Comm> commClass, CommDeviceSetting portProviderSetting) {
    super(commClass, portProviderSetting);
  }

  /**
   * Constructor.
   * 
   * @param portProviderSetting
   *                                The {@link CommDeviceSetting} that supplies the data for this
   *                                {@link SerialPortSetting}.
   */
  public CascadingProvidedSerialPortSetting(CommDeviceSetting portProviderSetting) {
    super(portProviderSetting);
  }

  /**
   * Constructor for persistence.
   */
  protected CascadingProvidedSerialPortSetting() {
    // nothing to do!
  }

  @Override
  @OneToOne(cascade = CascadeType.ALL)
  public CommDeviceSetting getPortProviderSetting() {
    return doGetPortProviderSetting();
  }

  @Override
  @Transient
  public String getCommType() {
    // The type is taken from the provider device's setting, so a provider with a comm setting must
    // be present.
    return getPortProviderSetting().getCommSetting().getCommType();
  }
}

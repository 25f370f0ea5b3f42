package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;

/**
 * {@link NonCascadingProvidedSerialPortSetting} implements the {@link ProvidedSerialPortSetting} where only merge,
 * persist and refresh are cascaded to the supplying {@link CommDeviceSetting}, which is fetched eagerly.
 * 
 * 
 */
@Entity
public class NonCascadingProvidedSerialPortSetting extends ProvidedSerialPortSetting {

  /** The identifier for Serialization. */
  private static final long serialVersionUID = 1L;

  /**
   * Takes an explicit Comm class instead of the default used by the other constructor.
   */
  public NonCascadingProvidedSerialPortSetting(Class<? extends Comm> commClass, CommDeviceSetting portProviderSetting) {
    super(commClass, portProviderSetting);
  }

  /**
   * Constructor.
   * 
   * @param portProviderSetting
   *                                The {@link CommDeviceSetting} that supplies the data for this
   *                                {@link SerialPortSetting}.
   */
  public NonCascadingProvidedSerialPortSetting(CommDeviceSetting portProviderSetting) {
    super(portProviderSetting);
  }

  /**
   * Constructor for persistence.
   */
  protected NonCascadingProvidedSerialPortSetting() {
    // nothing to do!
  }

  @Override
  @OneToOne(cascade = {
      CascadeType.MERGE,
      CascadeType.PERSIST,
      CascadeType.REFRESH
  },
      fetch = FetchType.EAGER)
  public CommDeviceSetting getPortProviderSetting() {
    return doGetPortProviderSetting();
  }

}

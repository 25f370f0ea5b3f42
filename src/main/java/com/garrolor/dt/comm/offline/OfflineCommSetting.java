package com.garrolor.dt.comm.offline;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * Configuration entity for {@code OfflineComm}, a communication that does nothing.
 * 
 * @see {@code OfflineComm#doRead(byte[])} (returns the length of the buffer given as parameter) and
 *      {@code doWrite(byte[])} (returns 0).
 * 
 */
@Entity
public final class OfflineCommSetting extends CommSetting {

  /** The identifier for Serialization. */
  private static final long serialVersionUID = 1L;

  /**
   * the name of the port or this CommSetting.<br>
   * Not final, since it has a setter.
   */
  private String physicalPortId = "OFFLINE_COMM";

  /**
   * Constructor.
   */
  public OfflineCommSetting() {
    super(OfflineComm.class);
  }

  @Override
  public OfflineCommSetting clone() {
    // Strings are immutable, so the clone may share the same port id reference.
    OfflineCommSetting clone = (OfflineCommSetting) super.clone();
    clone.physicalPortId = physicalPortId;
    return clone;
  }

  @Override
  @Lob
  public String getPhysicalPortId() {
    return physicalPortId;
  }

  @Transient
  @Override
  public String getPortDescription() {
    return getPortName();
  }

  @Transient
  @Override
  public final String getPortName() {
    // A constant name, which getPortDescription also returns.
    return "Offline";
  }

  @Transient
  @Override
  public DisplayNumber getSuppliedDisplayNumber() {
    return null;
  }

  @Transient
  @Override
  public final Rectangle getSuppliedScreenRectangle() {
    return null;
  }

  @Transient
  @Override
  public boolean isDisplayNumberProvider() {
    return false;
  }

  /**
   * Replaces the default "OFFLINE_COMM" and is persisted through the getter mapping.
   */
  public void setPhysicalPortId(String physicalPortId) {
    this.physicalPortId = physicalPortId;
  }
  
  @Override
  @Transient
  public String getCommType() {
    return "Offline";
  }

}

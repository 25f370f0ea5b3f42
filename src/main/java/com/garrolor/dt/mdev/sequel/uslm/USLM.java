/*
 * Identifies a Sequel luminance meter of the USLM type. The device type string is fixed, and the
 * type check passes only when the type read from the attached device equals the USLM constant.
 */
package com.garrolor.dt.mdev.sequel.uslm;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.sequel.api.AbstractSequelLuminanceMeter;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMType;

/**
 * <p>
 * Represents a USLM.
 * </p>
 */
public class USLM
    extends AbstractSequelLuminanceMeter {
  public USLM(final USLMSetting deviceSetting) {
    super(deviceSetting);
  }

  @Override
  public final String getDeviceType() {
    return "Universal Serial Luminancemeter";
  }
  
  @Override
  protected final boolean checkType() throws ResourceException {
    // Enum constants are compared by identity, so any other reported type fails the check.
    if (getSequelLMTypeFromDevice() == getSequelLMType()) {
      return true;
    }
    return false;
  }

  @Override
  protected final SequelLMType getSequelLMType() {
    return SequelLMType.USLM;
  }
}

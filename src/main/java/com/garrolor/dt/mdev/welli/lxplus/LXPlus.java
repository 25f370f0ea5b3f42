/*
 * Spotmeter type with no addressing step: address and unaddress only assert that the comm is
 * non-null, which is checked only when assertions are enabled. The meter counts as connected
 * exactly when its serial number can be read without a ResourceException.
 */
package com.garrolor.dt.mdev.welli.lxplus;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.welli.api.AbstractSpotMeter;

public class LXPlus extends AbstractSpotMeter
{
  private static final long     serialVersionUID = 1L;

  public LXPlus(final LXPlusSetting setting)
  {
    super(setting);
  }

  @Override
  public final String getDeviceType()
  {
    return "LXplus";
  }

  @Override
  public final String getManufacturer()
  {
    return "Wellhoefer";
  }

  @Override
  protected final void address(Comm comm)
  {
    // Nothing is sent to the device here, unlike the serial spotmeter.
    assert comm != null;
  }

  @Override
  protected final boolean doCheckSpotmeterConnection()
  {
    try {
      // Connected if the serial number can be read
      getSerialNumberString();
      return true;

    } catch (final ResourceException unExpected) {
      return false;
    }
  }

  @Override
  protected final void unaddress(Comm comm)
  {
    assert (comm != null);
  }
}

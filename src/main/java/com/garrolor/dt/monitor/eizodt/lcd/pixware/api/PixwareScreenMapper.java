/*
 * Adapts the generic automatic screen mapping to Pixware monitors: it needs no preparation or
 * cleanup and uses the overall maximum of the monitor's RGB min/max register as the measured
 * indicator.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractScreenMapper;
import com.garrolor.dt.monitor.api.Monitor;

public class PixwareScreenMapper extends AbstractScreenMapper
{
  public PixwareScreenMapper(final Monitor monitor)
  {
    super(monitor);
  }

  @Override
  protected final void prepareAutomapping()
  {
    // Nothing to do here.
  }

  @Override
  protected final void finishAutomapping()
  {
    // Nothing to do here.
  }

  @Override
  protected final long getPatternSwitchingTime()
  {
    // These fixed values are handed to the base class's mapping procedure.
    return 800;
  }

  @Override
  protected final int getRequiredDifference()
  {
    return 50;
  }

  @Override
  protected final long readIndicatorValue() throws ResourceException
  {
    // The cast fails with ClassCastException if the monitor maps this identifier to another
    // register type.
    final RgbMinMaxRegister rgbMinMaxRegister =
      (RgbMinMaxRegister)getMonitor().getRegister(RegisterIdent.RGB_MIN_MAX_VALUES);
    // The register is read afresh on each call.
    return rgbMinMaxRegister.read().getOverallMaxValue().intValue();
  }
}

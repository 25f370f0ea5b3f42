/*
 * Resets a monitor's RGB processing through its handlers. It always enables a default GCT built
 * from the LUT handler's GCT format. When a monitor spec exists, it also writes a gamut matrix
 * built from the spec's gamut matrix spec and a rear LUT built from its rear LUT spec. Each of
 * these two steps is skipped when its handler or its spec entry is null. Unlike the other jobs it
 * has no base class and is run by calling call() directly.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.feature.ColorMatrixFeature;
import com.garrolor.dt.commons.monitor.feature.ColorMatrixSpec;
import com.garrolor.dt.commons.monitor.feature.LUTFeature;
import com.garrolor.dt.commons.monitor.feature.LUTSpec;
import com.garrolor.dt.commons.monitor.feature.MonitorSpec;
import com.garrolor.dt.commons.quality.lut.LookUpTable;
import com.garrolor.dt.monitor.api.ColorGamutHandler;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.RearLutHandler;

import java.io.IOException;

public class JobDisableRGBProcessing
{

  private final Monitor monitor;

  /**
   * @param monitor monitor
   */
  public JobDisableRGBProcessing(Monitor monitor)
  {
    this.monitor = monitor;
  }

  public final void call() throws IOException
  {
    final LutHandler lutHandler = monitor.getLutHandler();

    // write the default GCT
    {
      final LUTSpec lutSpec = LUTSpec.fromGctFormat(lutHandler.getGctFormat());
      final LUTFeature lutFeature = new LUTFeature(lutSpec);
      try
      {
        lutHandler.enableGct((LookUpTable) lutFeature.getBlock());
      }
      catch (FunctionException e)
      {
        // Only the message of the FunctionException is carried into the IOException.
        throw new IOException(e.getMessage());
      }
    }

    // close gamut and rearGamut

    final MonitorSpec spec = monitor.getMonitorSpec();
    // Without a spec the GCT has still been written; only the gamut and rear LUT steps are
    // skipped.
    if (spec == null)
      return;

    // close gamut
    final ColorGamutHandler gamutHandler = monitor.getColorGamutMatrixHandler();
    if (gamutHandler != null)
    {
      final ColorMatrixSpec gamutSpec = spec.getColorGamutMatrixSpec();
      if (gamutSpec != null)
      {
        final ColorMatrixFeature gamutFeature = new ColorMatrixFeature(gamutSpec);
        gamutHandler.write(gamutFeature.getBlock());
      }
    }

    // close rearGamut
    final RearLutHandler rearLutHandler = monitor.getRearLutHandler();
    if (rearLutHandler != null)
    {
      final LUTSpec lutSpec = spec.getRearLUTSpec();
      if (lutSpec != null)
      {
        final LUTFeature lutFeature = new LUTFeature(lutSpec);
        rearLutHandler.write(lutFeature.getBlock());
      }
    }
  }

}

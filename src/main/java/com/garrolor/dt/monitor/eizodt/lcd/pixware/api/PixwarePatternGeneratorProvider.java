/*
 * Builds the default pattern generators from the monitor's device setting and colour depth, then
 * adds a generator driven by the monitor itself.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.monitor.api.DefaultPatternGeneratorProvider;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.PixwareSdk2RevEMonitor;

public class PixwarePatternGeneratorProvider extends DefaultPatternGeneratorProvider
{
  public PixwarePatternGeneratorProvider(final PixwareSdk2RevEMonitor monitor, final ColorDepth colorDepth)
  {
    super(monitor.getDeviceSetting(), colorDepth);
    InternalPixwarePatternGenerator pixwarePatternGenerator =
      new InternalPixwarePatternGenerator(monitor);
    // The generator is stored under its own generator type, so it takes the place of any default
    // entry registered under that key.
    getPatternGenerators().put(pixwarePatternGenerator.getPatternGeneratorType(),
                               pixwarePatternGenerator);
  }
}

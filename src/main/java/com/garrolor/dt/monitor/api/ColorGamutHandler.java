package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.monitor.feature.ColorMatrix;
import com.garrolor.dt.commons.quality.data.ColorGamut;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Responsible to program a color gamut.
 */
public interface ColorGamutHandler {

  /**
   * Gets the currently active color gamut.
   * 
   * @return the active color gamut.
   */
  ColorGamut.Type getActiveType() throws IOException;

  /**
   * Retrieves the {@link ColorGamut ColorGamuts} supported by this handler.
   * 
   * @return list of supported {@link ColorGamut ColorGamuts}.
   */
  default Collection<ColorGamut> getSupportedColorGamuts() {
    // By default a handler supports native, sRGB and BT.2020 emulation; handlers with other gamuts
    // override this. Arrays.asList returns a fixed-size list, so callers cannot add or remove
    // entries.
    return Arrays.asList(ColorGamut.NATIVE, ColorGamut.SRGB, ColorGamut.BT2020_EMULATION);
  }

  /**
   * Activates the color gamut
   * 
   * @param type
   *          the color gamut type.
   */
  void activate(ColorGamut.Type type) throws IOException;

  /**
   * Programs a color gamut with the given color matrix.
   * 
   * @param colorGamut
   *          the color gamut to program.
   * @param colorMatrix
   *          the {@link ColorMatrix} of this color gamut.
   */
  void program(final ColorGamut colorGamut, ColorMatrix colorMatrix) throws IOException;

  /**
   * Programs each of the given color gamuts with its color matrix.
   * 
   * @param colorGamuts
   *          the settings of the color gamuts that have to be configured.
   */
  default void program(final Map<ColorGamut, ColorMatrix> colorGamuts) throws IOException {
    // Gamuts are programmed in the map's iteration order. The first IOException stops the loop, so
    // later gamuts stay unprogrammed.
    for (final Map.Entry<ColorGamut, ColorMatrix> colorGamut : colorGamuts.entrySet()) {
      program(colorGamut.getKey(), colorGamut.getValue());
    }
  }

  /**
   * Performs a single program operation to send the desired color matrix, for example to color monitor.
   * 
   * @param colorMatrix
   *          the {@link ColorMatrix} to send.
   * @throws IOException
   */
  void write(ColorMatrix colorMatrix) throws IOException;

}

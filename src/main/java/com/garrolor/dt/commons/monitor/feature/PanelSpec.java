/*
 * Holds a panel's native resolution and the largest input value it accepts.
 */
package com.garrolor.dt.commons.monitor.feature;

import java.awt.Dimension;

public final class PanelSpec implements MaxInput {

  private final int maxInput;
  private final Dimension nativeResolution;

  public PanelSpec(final Dimension nativeResolution, final int maxInput) {
    this.nativeResolution = nativeResolution;
    this.maxInput = maxInput;
  }

  public PanelSpec(final Dimension nativeResolution, final int inputBits, final int intraFrameModulationBits) {
    // The top value of inputBits, shifted up by the modulation bits, e.g. 8 and 2 give 255 << 2 =
    // 1020.
    this(nativeResolution, ((1 << inputBits) - 1) << intraFrameModulationBits);
  }

  public Dimension getNativeResolution() {
    return nativeResolution;
  }

  @Override
  public int maxInput() {
    return maxInput;
  }
}

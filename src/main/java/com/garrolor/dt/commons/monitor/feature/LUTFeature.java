/*
 * Holds a LUTBlock for a LUTSpec; it starts with the spec's linear table, and reset restores that
 * table.
 */
package com.garrolor.dt.commons.monitor.feature;

public class LUTFeature extends AbstractMonitorFeature<LUTBlock, LUTSpec> {
  public LUTFeature(final LUTSpec bitLengths) {
    super(bitLengths, LUTBlock.linear(bitLengths));
  }

  @Override
  public final void reset() {
    setBlock(LUTBlock.linear(getSpec()));
  }
}

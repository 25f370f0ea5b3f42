/*
 * Contract for a feature holding a settable ImageSignalBlock, its spec, and a reset.
 */
package com.garrolor.dt.commons.monitor.feature;

public interface MonitorFeature<BLOCK extends ImageSignalBlock, SPEC> {
  public BLOCK getBlock();

  public SPEC getSpec();

  public void reset();

  public void setBlock(final BLOCK block);
}

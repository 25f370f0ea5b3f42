/*
 * Holds a feature's fixed spec and its replaceable block. Subclasses supply both in the
 * constructor, and setBlock swaps the block while the spec stays.
 */
package com.garrolor.dt.commons.monitor.feature;

public abstract class AbstractMonitorFeature<BLOCK extends ImageSignalBlock, SPEC> implements MonitorFeature<BLOCK, SPEC> {

  /**
   * Not final, unlike spec, because setBlock replaces it.
   */
  private BLOCK block;
  private final SPEC spec;

  /**
   * Creates a new instance of {@link AbstractMonitorFeature}.
   */
  protected AbstractMonitorFeature(SPEC spec, BLOCK block) {
    super();
    this.spec = spec;
    this.block = block;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final BLOCK getBlock() {
    return this.block;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final SPEC getSpec() {
    return this.spec;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setBlock(BLOCK block) {
    this.block = block;
  }

}

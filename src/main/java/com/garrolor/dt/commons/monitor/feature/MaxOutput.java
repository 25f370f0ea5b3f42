package com.garrolor.dt.commons.monitor.feature;

/**
 * Implemented by specs that fix the largest output value a stage produces.
 */
public interface MaxOutput {
  /**
   * 
   * @return the maximum output
   */
  public int maxOutput();
}

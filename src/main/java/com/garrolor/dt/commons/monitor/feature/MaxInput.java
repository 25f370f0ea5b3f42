package com.garrolor.dt.commons.monitor.feature;

/**
 * Implemented by specs that fix the largest input value a stage accepts.
 */
public interface MaxInput {
  /**
   * 
   * @return the maximum input
   */
  public int maxInput();
}

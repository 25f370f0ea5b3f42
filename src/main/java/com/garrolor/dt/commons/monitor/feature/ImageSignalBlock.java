package com.garrolor.dt.commons.monitor.feature;

import java.util.function.Function;

/**
 * <p>
 * This interface marks applications that convert a signal provided created by value1, value2 and value3.
 * </p>
 * <p>
 * They might represent RGB color information, HSV color information or signal-offset-arrays for 3D-management. For each of those information the value1 is e.g. R, H or LR and
 * value2&value3 are managing other information like G,B/S,V/LL,RL.
 * </p>
 */
public interface ImageSignalBlock extends Function<ImageSignal, ImageSignal> {

  /**
   * Identity block: returns the same input instance, position included.
   */
  public static ImageSignalBlock linear() {
    return (input) -> input;
  }
}

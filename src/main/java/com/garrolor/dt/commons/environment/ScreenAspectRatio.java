package com.garrolor.dt.commons.environment;

/**
 * The <code>ScreenAspectRatio</code> represents a screen aspect ratio. e.g. 16:9, 16:10, etc
 */
public class ScreenAspectRatio {
  /**
   * Values are kept as given, not reduced, so 32:18 stays "32:18".
   */
  private final int width;
  private final int height;

  /**
   * Constructor for the screen aspect ratio.
   * 
   * @param width
   *          of screen ratio e.g. 16
   * @param height
   *          of screen ratio e.g. 9
   */
  public ScreenAspectRatio(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Getter for double value of screen ratio.
   * 
   * @return screen aspect ratio
   */
  public final double getDoubleValue() {
    // Divides as double, so 16:10 gives 1.6 rather than 1. A height of 0 gives Infinity, or NaN
    // for 0:0, instead of an exception.
    return getWidth() / (double) getHeight();
  }

  /**
   * Getter for height.
   * 
   * @return height
   */
  public final int getHeight() {
    return height;
  }

  /**
   * Getter for width.
   * 
   * @return width
   */
  public final int getWidth() {
    return width;
  }

  /**
   * Returns the string representation of the object in the form "width:height".
   * 
   * @return the string representation of the object
   */
  @Override
  public final String toString() {
    return String.format("%d:%d", getWidth(), getHeight());
  }
}

package com.garrolor.dt.commons.environment;

import java.awt.GraphicsEnvironment;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DirectColorModel;

/**
 * the <code>ScreenUtils</code> class is a container for often used methods in classes that are
 * concerned with displaying something on displays.
 */

public final class ScreenUtils {

  /**
   * Hidden constructor - set to private.
   */
  private ScreenUtils() {

  }


  /**
   * requests the colorModel for a specific screen index form the graphics environment.

   * @param screenIndex
   *          -param index.
   *          
   * @return ColorModel  to be retrived by the given screenIndex.

   */
  public static ColorModel getColorModel(ScreenIndex screenIndex) {

    // The index must be below both the platform display count and the AWT screen device count,
    // because the later array access uses the AWT list.
    if (screenIndex.getValue() >= PlatformFunctions.getDisplayNumbers().length
        || GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length <= screenIndex
            .getValue()) {

      throw new NoMatchingDisplayFoundException("screen index " + screenIndex.getValue()
          + " does not not exist!");

    }

    // Only the default configuration of the device is consulted.
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[screenIndex
        .getValue()].getDefaultConfiguration().getColorModel();
  }

  /**
   * Check if given screen is Grey-Scale mode ---> Only one Brightness Byte is consumed. formula is as follows : R=G=B=Grey.
   * 
   * 
   * @param screenIndex
   *          -param index
   * 
   * @return -boolean -true means color-component is a 1-Byte-Grey-Scale color
   * 
   */
  public static boolean isGrayScale(ScreenIndex screenIndex) {

    ColorModel colorModel = getColorModel(screenIndex);

    // Gray only for a ComponentColorModel with a single colour component. An indexed palette of
    // gray entries returns false.
    if (colorModel instanceof ComponentColorModel && colorModel.getNumColorComponents() == 1) {
      return true;
    }

    return false;

  }


  /**
   * Check that colorModel in a given screenIndex is true color mode : colorComponent = RGB with
   * ---> each component minimum 1-Byte consumption per pixel.
   * 
   * @param screenIndex
   *          -param index
   * 
   * @return -boolean - true means colorModel of this colorComponewnt is true Color
   * 
   */
  public static boolean isTrueColor(ScreenIndex screenIndex) {

    ColorModel colorModel = getColorModel(screenIndex);

    // Requires a DirectColorModel with at least 24 bits per pixel, e.g. 24- or 32-bit packed RGB.
    // A 16-bit model returns false.
    if (colorModel instanceof DirectColorModel && colorModel.getPixelSize() >= 24) {
      return true;
    }

    return false;
  }
}

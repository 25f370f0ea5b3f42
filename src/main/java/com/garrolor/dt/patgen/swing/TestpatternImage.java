/*
 * BufferedImage subclass whose two-argument constructor defaults to TYPE_INT_RGB; the
 * three-argument one passes any image type through.
 */
package com.garrolor.dt.patgen.swing;

import java.awt.image.BufferedImage;

public class TestpatternImage extends BufferedImage
{

  public TestpatternImage(int _width, int _height) {
    this(_width, _height, TYPE_INT_RGB);
  }

  public TestpatternImage(int _width, int _height, int _imageType)
  {
    super(_width, _height, _imageType);
  }
}

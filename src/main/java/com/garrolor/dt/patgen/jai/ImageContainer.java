/*
 * Uniform access to a loaded picture's bit depth, colour flag and an AWT image for a given colour
 * model.
 */
package com.garrolor.dt.patgen.jai;

import com.garrolor.dt.commons.io.InvalidDataFormatException;

import java.awt.Image;
import java.awt.image.ColorModel;

public interface ImageContainer {

	int getBitDepth();

	Image getImage(final ColorModel cm) throws InvalidDataFormatException;

	boolean isColorImage();

}

/*
 * Copies the RGB values of an AWT image row by row into SWT image data and builds an SWT image on
 * a display from it.
 */
package com.garrolor.radics.testpattern.controller.logic;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Converts AWT images into SWT images, pixel for pixel.
 */
public class ImageConverter {

    /**
     * Creates an SWT image on the current display (the default display when the calling thread
     * has none) with the RGB values of the given image. The caller disposes it.
     */
    public Image toImage(final BufferedImage bufferedImage) {
        final int width = bufferedImage.getWidth();
        final int height = bufferedImage.getHeight();
        // 24 bits per pixel with the same red, green and blue masks as the packed ints from
        // getRGB, so each value goes over unchanged.
        final ImageData imageData = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
        final int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bufferedImage.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++) {
                // getRGB puts alpha in the top byte, e.g. 0xFF336699; masking leaves 0x336699 for
                // the 24-bit data.
                row[x] &= 0x00FFFFFF;
            }
            imageData.setPixels(0, y, width, row, 0);
        }
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        return new Image(display, imageData);
    }
}

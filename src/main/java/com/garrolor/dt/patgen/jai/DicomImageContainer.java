/*
 * Adapts a DicomImageReader to ImageContainer, taking every answer from the wrapped reader: the
 * bit depth is its stored bit count, and more than one sample per pixel counts as colour.
 */
package com.garrolor.dt.patgen.jai;

import com.garrolor.dt.commons.io.InvalidDataFormatException;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

class DicomImageContainer implements ImageContainer {
	private final DicomImageReader dicomImageReader;
	
	DicomImageContainer(final DicomImageReader dicomImageReader) {
		this.dicomImageReader = dicomImageReader;
	}
	
	@Override
    public final int getBitDepth() {
		return dicomImageReader.getBitStored();
	}
	
	@Override
    public final Image getImage(final ColorModel colorModel) throws InvalidDataFormatException {
		// Pixels come from getPixelsInt, laid out row by row with no offset and a scan width equal
		// to the image width; its format errors propagate to the caller.
		final MemoryImageSource memoryImageSource = new MemoryImageSource(dicomImageReader.getWidth(), dicomImageReader.getHeigth(), 
    																	  colorModel, dicomImageReader.getPixelsInt(), 0, dicomImageReader.getWidth());
		return Toolkit.getDefaultToolkit().createImage(memoryImageSource);
	}

	@Override
    public final boolean isColorImage() {
		if (dicomImageReader.getSamplesPerPixel() > 1) {
			return true;
		}
		return false;
	}
}

/*
 * Stand-in for com.sun.media.jai.codec.TIFFDecodeParam of Java Advanced Imaging (JAI), which Maven
 * Central does not serve. Only the members the project calls.
 */
package com.sun.media.jai.codec;

/**
 * Options for decoding a TIFF image.
 */
public class TIFFDecodeParam {

	private boolean decodePaletteAsShorts;

	public TIFFDecodeParam() {
	}

	/**
	 * Whether palette entries are decoded as 16 bit values.
	 */
	public void setDecodePaletteAsShorts(final boolean decodePaletteAsShorts) {
		// Nothing reads this flag here; JAI's TIFF decoder honours it.
		this.decodePaletteAsShorts = decodePaletteAsShorts;
	}
}

/*
 * Immutable snapshot of the selected video input, holding validity, interlacing, color bit depth
 * and color format, all set once in the constructor. The nested enums map numeric idents to
 * constants through fromIdent.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

/**
 * The information of the current selected video input connector.
 * 
 */
public class LaDisProVideoInputInformation {

	/**
	 * Bit depth of the color channel.
	 */
	public enum ColorBitDepth {
		COLOR_DEPTH_10_BIT(1), COLOR_DEPTH_8_BIT(0);

		private final int ident;

		private ColorBitDepth(int ident) {
			this.ident = ident;
		}

		/**
		 * Scans values() one by one. An ident with no match, such as 2, returns null rather than
		 * throwing, so callers must check the result.
		 */
		public static ColorBitDepth fromIdent(int ident) {
			for (ColorBitDepth source : ColorBitDepth.values()) {
				if (source.getIdent() == ident) {
					return source;
				}
			}
			return null;
		}

		public final int getIdent() {
			return this.ident;
		}
	}

	/**
	 * Color format of the connector. Also known as chroma subsampling.
	 */
	public enum ColorFormat {
		RGB(0), YCB_CR_4_2_2(1), YCB_CR_4_4_4(2);

		private final int ident;

		private ColorFormat(int ident) {
			this.ident = ident;
		}

		/**
		 * Idents 0 to 2 map to RGB, YCbCr 4:2:2 and YCbCr 4:4:4, and any other ident returns null.
		 */
		public static ColorFormat fromIdent(int ident) {
			for (ColorFormat source : ColorFormat.values()) {
				if (source.getIdent() == ident) {
					return source;
				}
			}
			return null;
		}

		public final int getIdent() {
			return this.ident;
		}
	}

	private final ColorBitDepth colorDepth;

	private final ColorFormat colorFormat;

	private final boolean interlaced;

	private final boolean valid;

	/**
	 * Enum arguments are stored as given, so the getters can return null, for instance when
	 * fromIdent found no match.
	 */
	public LaDisProVideoInputInformation(boolean valid, boolean interlaced, ColorBitDepth colorDepth, ColorFormat colorFormat) {
		this.valid = valid;
		this.interlaced = interlaced;
		this.colorDepth = colorDepth;
		this.colorFormat = colorFormat;
	}

	public ColorBitDepth getColorDepth() {
		return colorDepth;
	}

	public ColorFormat getColorFormat() {
		return colorFormat;
	}

	public boolean isInterlaced() {
		return interlaced;
	}

	public boolean isValid() {
		return valid;
	}
}

/*
 * Hands out palette indices for colors in the order they are first requested, with black always at
 * index 0, and builds a 256-entry RGB palette from them. Indices returned by getColorIndex match
 * the positions written by getPalette because both walk the same list.
 */
package com.garrolor.dt.patgen.vtg;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.vtg.VtgTestPatternException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ColorMapCreator {

	/**
	 * Created lazily by getColorList; a color's position in this list is its palette index.
	 */
	private List<Color> colorList;

	public final int getColorIndex(final Color color) {
		if (!this.getColorList().contains(color)) {
			// The size check runs before the add, so at most 256 colors (indices 0 to 255) fit and
			// the next new color throws.
			if (this.getColorList().size() > 0xff) {
				throw new VtgTestPatternException(
						"Can not draw pictures on this card with more than 256 colors!");
			}
			this.getColorList().add(color);
			LogHelper.info(
					this,
					"Added color " + color + " with index "
							+ this.getColorIndex(color) + " to color list");
		}
		// Lookup uses Color.equals, so equal RGBA values share one index.
		return this.getColorList().indexOf(color);
	}

	public final int[] getPalette() {
		// three entries (red, green, blue) per palette index
		final int[] palette = new int[3 * 256];
		int index = 0;
		for (final Color color : this.getColorList()) {
			// Index 2 fills slots 6, 7 and 8; slots after the last used color stay 0.
			final int palettePosition = 3 * index++;
			palette[palettePosition] = color.getRed();
			palette[palettePosition + 1] = color.getGreen();
			palette[palettePosition + 2] = color.getBlue();
		}
		return palette;
	}

	public static final int[] getDefaultPalette() {
		// 256 grey values; they have all the same red-, green- and blue-value
		final int[] palette = new int[3 * 256];
		for (int i = 0; i < 256; ++i) {
			final int palettePosition = 3 * i;
			palette[palettePosition] = i;
			palette[palettePosition + 1] = i;
			palette[palettePosition + 2] = i;
		}
		return palette;
	}

	private final List<Color> getColorList() {
		if (this.colorList == null) {
			// Black is added on first access, so the first color requested by a caller gets index
			// 1 unless it is black.
			this.colorList = new ArrayList<Color>();
			this.colorList.add(Color.BLACK);
		}
		return this.colorList;
	}
}

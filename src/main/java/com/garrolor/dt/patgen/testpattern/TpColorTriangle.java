/*
 * Builds a BGR image with a colored triangle that widens from the top center to the full width at
 * the bottom. Pixels outside the triangle keep the zero value of a new BufferedImage and stay
 * black. Each row is filled from the middle outward, writing one pixel on each side.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class TpColorTriangle extends AbstractImageTestpattern {
	public TpColorTriangle() {
		super(TestpatternIdent.TP_TRIANGLE);
	}

	@Override
	protected final Image getImage(int w, int h) throws IOException, InvalidDataFormatException {

		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);

		int middle = w / 2;

		for (int y = 0; y < h; y++) {
			// hPerc is 0 on the top row and 1 on the bottom row. With w = 1000, middle is 500, so
			// the bottom row fills x from 500 down to 0 and its mirror.
			final double hPerc = y / (h - 1.0);
			final int p = (int) ((hPerc * middle) + 0.5);
			for (int x = middle; x >= middle - p; x--) {
				final double wPerc = x / (w - 1.0);
				int r = (int) (255.0 * wPerc * hPerc);
				int g = (int) (255.0 * (1 - hPerc));
				int b = (int) (255.0 * (1 - wPerc) * hPerc);
				image.setRGB(x, y, r << 16 | g << 8 | b);
				// The mirrored pixel swaps red and blue. Green fades from full at the top to zero
				// at the bottom on both sides.
				image.setRGB(w - x - 1, y, b << 16 | g << 8 | r);
			}
		}
		return image;
	}

}

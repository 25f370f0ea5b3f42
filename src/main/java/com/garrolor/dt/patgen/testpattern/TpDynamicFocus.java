package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Tiles a focus image over the test pattern area.
 */
public class TpDynamicFocus extends AbstractTestpattern {
	
	private final static String FILE_DYNAMIC_FOCUS_1PX = "dynamic_focus_1px.png";
	private final static String FILE_DYNAMIC_FOCUS_2PX = "dynamic_focus_2px.png";
	
	public TpDynamicFocus() {
		super(TestpatternIdent.DYNAMICFOCUS);
	}

	/**
	 * draw the test pattern
	 *
	 * @param graphics
	 *            the graphics
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		Rectangle rectClient = graphics.getTestPatternAreaRectangle();

		// To support both 1px and 2px image files according to the size of the test pattern area.
		String fileForDrawing = TpDynamicFocus.FILE_DYNAMIC_FOCUS_1PX;
		// If either side of the area exceeds 1620 pixels, the 2px image is used instead of the 1px
		// one.
		if (rectClient.height > 1620 || rectClient.width > 1620) {
			fileForDrawing = TpDynamicFocus.FILE_DYNAMIC_FOCUS_2PX;
		}

		try {
			Image pic = loadImage(getClass(), fileForDrawing);

			int x = 0, y = 0;

			// Tiling starts at 0,0 rather than at rectClient.x/y. The last column and row of tiles
			// may run past the area. The loop ends only if the image width and height are
			// positive.
			for (x = 0; x < rectClient.width; x += pic.getWidth(null)) {
				for (y = 0; y < rectClient.height; y += pic.getHeight(null)) {
					graphics.drawImage(pic, x, y);
				}
			}

		} catch (IOException e) {
			// On a load failure nothing is drawn.
			LogHelper.assertFalse(this, e, "Could not load image.");
		} catch (InvalidDataFormatException e) {
			LogHelper.assertFalse(this, e, "Could not load image.");
		}
	}

	/**
	 * Do not apply the color correction for this pattern.
	 */
	@Override
	public final boolean useColorCorrection() {
		return false;
	}

}

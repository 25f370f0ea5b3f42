/*
 * Renders test patterns into small TYPE_INT_RGB images through BufferedImageGraphicsAdapter at
 * 8-bit depth. Pixels are compared with ColorValue colours converted the same way, so expected and
 * drawn values share one conversion. grey() also asserts that a sampled pixel has equal red, green
 * and blue. The tests cover flat fields and squares, bars and ramps, pixel and LFSR patterns, TG18
 * patterns, DIN patterns and image-based patterns, sampling pixels chosen from each pattern's
 * geometry.
 */
package com.garrolor.dt.patgen.testpattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.BufferedImageGraphicsAdapter;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The drawing rules of the test pattern families, checked on small images.
 */
class TestpatternRulesTest {

	/**
	 * Draws the pattern over the whole image and disposes the adapter before the image is read.
	 */
	private static BufferedImage render(final Testpattern testpattern, final int width, final int height) {
		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		final BufferedImageGraphicsAdapter graphics = new BufferedImageGraphicsAdapter(image, ColorDepth._8BIT);
		testpattern.draw(graphics);
		graphics.dispose();
		return image;
	}

	private static BufferedImage render(final TestpatternIdent ident, final int width, final int height) {
		return render(TestpatternFactory.createTestpattern(ident), width, height);
	}

	private static int rgb(final ColorValue colorValue) {
		// Expected values pass through the same 8-bit conversion as the drawing, so tests do not
		// depend on how ColorValue maps to 8 bits.
		return colorValue.getColor(ColorDepth._8BIT).getRGB();
	}

	private static int grey(final BufferedImage image, final int x, final int y) {
		final int rgb = image.getRGB(x, y);
		// Fails unless all three colour bytes are equal, then returns that byte.
		assertEquals(rgb & 0xff, (rgb >> 8) & 0xff, "not grey at " + x + "," + y);
		assertEquals(rgb & 0xff, (rgb >> 16) & 0xff, "not grey at " + x + "," + y);
		return rgb & 0xff;
	}

	@Test
	void flatFieldsAndSquaresFillTheirAreas() {
		assertEquals(rgb(ColorValue.WHITE), render(TestpatternIdent.FLATWHITEFIELD, 40, 30).getRGB(39, 29));
		// FLATREDFIELD fills with pure red.
		assertEquals(0xffff0000, render(TestpatternIdent.FLATREDFIELD, 40, 30).getRGB(0, 0));
		assertEquals(rgb(ColorValue.PC50), render(TestpatternIdent.FLATGRAY50FIELD, 40, 30).getRGB(20, 15));

		// A square of the default 10 % of the area: 200 x 100 gives an edge of 44, centred.
		final BufferedImage square = render(TestpatternIdent.SQUARE_0_20, 200, 100);
		// Counts black pixels. Every other pixel must be the 20 % background.
		int black = 0;
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 200; x++) {
				if (square.getRGB(x, y) == rgb(ColorValue.BLACK)) {
					black++;
				} else {
					assertEquals(rgb(ColorValue.PC20), square.getRGB(x, y));
				}
			}
		}
		// 10 % of 200 x 100 is 2000 pixels. Its square root, 44.7, gives an edge of 44, so 1936
		// pixels are black.
		assertEquals(44 * 44, black);
		// Centred at (100, 50), the 44-pixel square spans x 78 to 121 and y 28 to 71. (78, 28) is
		// its top-left pixel and (77, 27) is background.
		assertEquals(rgb(ColorValue.BLACK), square.getRGB(100 - 22, 50 - 22));
		assertEquals(rgb(ColorValue.PC20), square.getRGB(100 - 23, 50 - 23));

		// The measurement square can be moved to a corner and resized.
		final TpSquare tpSquare = new TpSquare(ColorValue.WHITE, ColorValue.BLACK, 25,
				MeasurementSquarePosition.BOTTOM_RIGHT);
		// 25 % of 100 x 100 is 2500 pixels, an edge of 50. In the bottom right corner the white
		// square covers 50 to 99 in both directions, with its centre at (75, 75), and (49, 49) is
		// black background.
		final BufferedImage corner = render(tpSquare, 100, 100);
		assertEquals(rgb(ColorValue.WHITE), corner.getRGB(99, 99));
		assertEquals(rgb(ColorValue.WHITE), corner.getRGB(50, 50));
		assertEquals(rgb(ColorValue.BLACK), corner.getRGB(49, 49));
		assertEquals(new java.awt.Point(75, 75), tpSquare.getMeasurementSquareCenter());
	}

	@Test
	void barsAndRampsStepThroughTheirLevels() {
		// 16 grey bars from 0 to full scale in 10-bit steps of 1023 / 15.
		final BufferedImage grayBars = render(TestpatternIdent.GRAYBARS, 160, 20);
		for (int bar = 0; bar < 16; bar++) {
			// Bar b has the 10-bit level b × 1023 / 15 in integer division, so bar 1 is 68 and bar
			// 15 is 1023. Bars are 10 pixels wide and are sampled at their middle.
			assertEquals(rgb(ColorValueMonochrome.createFrom10Bit(bar * 1023 / 15)), grayBars.getRGB(bar * 10 + 5, 10),
					"bar " + bar);
		}

		// 16 colour bars, black first and white last, red before green before blue.
		final BufferedImage bars = render(TestpatternIdent.BARS, 160, 20);
		// Bars are 10 pixels wide: x = 15 is bar 1 (grey), 35 bar 3 (red), 55 bar 5 (green), 95
		// bar 9 (blue) and 155 bar 15 (white).
		assertEquals(0xff000000, bars.getRGB(5, 5));
		assertEquals(0xff7f7f7f, bars.getRGB(15, 5));
		assertEquals(0xffff0000, bars.getRGB(35, 5));
		assertEquals(0xff00ff00, bars.getRGB(55, 5));
		assertEquals(0xff0000ff, bars.getRGB(95, 5));
		assertEquals(0xffffffff, bars.getRGB(155, 5));

		// The ramp runs from black in the first column to white in the last, never falling.
		final BufferedImage ramp = render(TestpatternIdent.GRAYRAMP, 256, 4);
		// The ramp must start at 0, end at 255 and never fall. Equal neighbouring columns are
		// allowed.
		assertEquals(0, grey(ramp, 0, 2));
		assertEquals(255, grey(ramp, 255, 2));
		for (int x = 1; x < 256; x++) {
			assertTrue(grey(ramp, x, 2) >= grey(ramp, x - 1, 2), "ramp falls at " + x);
		}

		// Two vertical ramps on top of each other, each from black to white.
		final BufferedImage doubleRamp = render(TestpatternIdent.DOUBLEGRAYRAMP, 8, 100);
		// In 100 rows each ramp takes 50: rows 0 to 49, then a restart at black in row 50.
		assertEquals(0, grey(doubleRamp, 4, 0));
		assertEquals(255, grey(doubleRamp, 4, 49));
		assertEquals(0, grey(doubleRamp, 4, 50));
		assertEquals(255, grey(doubleRamp, 4, 99));

		// The star is white at the border of its centred square and black in its centre.
		final BufferedImage star = render(TestpatternIdent.GRAYRAMP_STAR, 120, 100);
		// A 100-pixel-high square centred in 120 columns starts at x = 10. So x = 5 lies outside
		// it, x = 10 is its white border and x = 60 its black centre, with x = 35 at a middle
		// level.
		assertEquals(0, grey(star, 5, 50));
		assertEquals(255, grey(star, 10, 50));
		assertEquals(0, grey(star, 60, 50));
		assertTrue(grey(star, 35, 50) > 100 && grey(star, 35, 50) < 155);
	}

	@Test
	void pixelAndLfsrPatternsFollowTheirPixelRules() {
		final BufferedImage onOff = render(TestpatternIdent.PIXEL_ON_OFF_HORIZONTAL, 10, 4);
		final BufferedImage twoOnOff = render(TestpatternIdent.PIXEL_2_ON_OFF_HORIZONTAL, 10, 4);
		for (int x = 0; x < 10; x++) {
			// One-pixel pattern: even columns are white. Two-pixel pattern: columns 0 and 1 white,
			// 2 and 3 black, so the test is x % 4 < 2.
			assertEquals(x % 2 == 0 ? 255 : 0, grey(onOff, x, 2), "1 px at " + x);
			assertEquals(x % 4 < 2 ? 255 : 0, grey(twoOnOff, x, 2), "2 px at " + x);
		}

		// The colour LFSR repeats each value in a pixel pair, the single-pixel one does not.
		final BufferedImage pairs = render(TestpatternIdent.LFSR_COLOR, 64, 8);
		final BufferedImage single = render(TestpatternIdent.LFSR_COLOR_SINGLE_PIXEL, 64, 8);
		boolean singleDiffers = false;
		for (int x = 0; x < 64; x += 2) {
			// Each even column must match the next one in the pair pattern. At least one pair must
			// differ in the single-pixel pattern.
			assertEquals(pairs.getRGB(x, 3), pairs.getRGB(x + 1, 3), "pair at " + x);
			singleDiffers |= single.getRGB(x, 3) != single.getRGB(x + 1, 3);
		}
		assertTrue(singleDiffers);
		// Both start from the same register value and the single-pixel one runs twice as fast.
		assertEquals(pairs.getRGB(0, 0), single.getRGB(0, 0));
		// Column 4 of the pair pattern shows the third register value, which the single-pixel
		// pattern shows at column 2.
		assertEquals(pairs.getRGB(4, 0), single.getRGB(2, 0));
		// Row 5 starts with a different value than row 0, so the rows do not all restart the
		// sequence.
		assertNotEquals(pairs.getRGB(0, 0), pairs.getRGB(0, 5));

		// The split patterns start the sequence again in the right half; monochrome stays grey.
		final BufferedImage split = render(TestpatternIdent.LFSR_MONOCHROME_50_SPLIT, 64, 8);
		for (int x = 0; x < 32; x++) {
			// In 64 columns the right half starts at 32, so each column must match the one 32 to
			// its left. grey() also checks that every pixel stays monochrome.
			assertEquals(grey(split, x, 4), grey(split, x + 32, 4));
		}
	}

	@Test
	void aapmPatternsDrawTheirLevelsAndShapes() {
		// Uniformity: 10 % and 80 % fields (the watermark sits in the top left corner).
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(10)),
				render(TestpatternIdent.TG18_UN_10, 400, 300).getRGB(300, 200));
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(80)),
				render(TestpatternIdent.TG18_UN_80, 400, 300).getRGB(300, 200));

		// Luminance levels: a 10 % square in steps of 60 (10 bit) on a 60 % background.
		int previous = -1;
		// Levels must rise strictly through the listed patterns. previous starts at -1, so the
		// first level, 0, passes.
		for (final TestpatternIdent ident : new TestpatternIdent[] { TestpatternIdent.TG18_LN_01,
				TestpatternIdent.TG18_LN_02, TestpatternIdent.TG18_LN_09, TestpatternIdent.TG18_LN_10,
				TestpatternIdent.TG18_LN_17, TestpatternIdent.TG18_LN_18 }) {
			final BufferedImage ln = render(ident, 400, 300);
			final int level = grey(ln, 200, 150);
			assertTrue(level > previous, ident + " not brighter than the one before");
			previous = level;
			// (390, 290) lies outside the centre square and shows the 60 % background.
			assertEquals(rgb(ColorValue.PC60), ln.getRGB(390, 290));
		}
		assertEquals(0, grey(render(TestpatternIdent.TG18_LN_01, 400, 300), 200, 150));
		// LN_18 is 17 steps of 60 above LN_01's level of 0: 17 × 60 = 1020 in 10 bits.
		assertEquals(rgb(ColorValueMonochrome.createFrom10Bit(1020)),
				render(TestpatternIdent.TG18_LN_18, 400, 300).getRGB(200, 150));

		// Glare: white disc of radius 300 with a black centre of radius 15 (GQ), without the centre
		// (GQB), and no disc (GQN).
		final BufferedImage gq = render(TestpatternIdent.TG18_GQ, 800, 800);
		final BufferedImage gqb = render(TestpatternIdent.TG18_GQB, 800, 800);
		final BufferedImage gqn = render(TestpatternIdent.TG18_GQN, 800, 800);
		// Around the centre (400, 400), the inner disc of radius 15 is black. 200 pixels out is
		// white, and 310 pixels out lies beyond the radius of 300, so it is black.
		assertEquals(0, grey(gq, 400, 400));
		assertEquals(255, grey(gq, 400 + 200, 400));
		assertEquals(0, grey(gq, 400 + 310, 400));
		// GQB is white at the centre because it has no black disc. GQN is black 200 pixels out
		// because it has no white disc.
		assertEquals(255, grey(gqb, 400, 400));
		assertEquals(0, grey(gqn, 600, 400));

		// Line pairs: lines on every second row (horizontal) or column (vertical) over the area.
		final BufferedImage lph = render(TestpatternIdent.TG18_LPH_50, 400, 300);
		// Horizontal line pairs alternate by row: row 200 is at 56 % and row 201 at 50 %.
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(56)), lph.getRGB(300, 200));
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(50)), lph.getRGB(300, 201));
		final BufferedImage lpv = render(TestpatternIdent.TG18_LPV_89, 400, 300);
		// Vertical line pairs alternate by column: column 300 is at 100 % and column 301 at 89.3
		// %.
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(100)), lpv.getRGB(300, 200));
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(89.3)), lpv.getRGB(301, 200));

		// Resolution/noise squares: the centre and corner cells hold the area level, the others
		// the 20 % background.
		final BufferedImage rh = render(TestpatternIdent.TG18_RH_10, 600, 600);
		// 20 pixels above the centre the pixel has the 10 % level, and the centre pixel itself is
		// at 11.2 %. (300, 100) is 20 % background, and (500, 480) lies in a corner cell at 10 %.
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(10)), rh.getRGB(300, 280));
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(11.2)), rh.getRGB(300, 300));
		assertEquals(rgb(ColorValue.PC20), rh.getRGB(300, 100));
		assertEquals(rgb(ColorValueMonochrome.createFromPercental(10)), rh.getRGB(500, 480));
	}

	@Test
	void dinPatternsPlaceTheirPatches() {
		// Gray: black square at the top, white one at the bottom, grey patches from white (left) to
		// dark (right) across the middle, on 50 %.
		final BufferedImage gray = render(TestpatternIdent.GRAY, 320, 200);
		// The corner (5, 5) shows the 50 % background.
		assertEquals(rgb(ColorValue.PC50), gray.getRGB(5, 5));
		assertEquals(0, grey(gray, 160, 14 + 25));
		assertEquals(255, grey(gray, 160, 186 - 25));
		// 16 patches of 20 pixels span the 320 columns. x = 2 lies in the first, white patch and x
		// = 317 in the last, at level 15. Each patch's centre, patch × 20 + 10, must be darker
		// than the previous patch's centre, patch × 20 − 10.
		assertEquals(255, grey(gray, 2, 100));
		assertEquals(15, grey(gray, 317, 100));
		for (int patch = 1; patch < 16; patch++) {
			assertTrue(grey(gray, patch * 20 + 10, 100) < grey(gray, patch * 20 - 10, 100), "patch " + patch);
		}

		// Luminance uniformity: the measurement square sits in the chosen grid cell, marked by red
		// arrows, and is filled with its colour.
		for (final MeasurementSquarePosition position : MeasurementSquarePosition.values()) {
			final com.garrolor.dt.patgen.testpattern.din.TpLuminanceUniformityCheck check =
					new com.garrolor.dt.patgen.testpattern.din.TpLuminanceUniformityCheck(position);
			check.setMeasurementSquareColor(ColorValue.PC80);
			final BufferedImage uniformity = render(check, 900, 900);
			final java.awt.Point centre = check.getMeasurementSquareCenter();
			// The reported centre must be filled with the colour set just above, whatever the
			// position.
			assertEquals(rgb(ColorValue.PC80), uniformity.getRGB(centre.x, centre.y), position.name());
			final boolean left = position.name().endsWith("LEFT");
			final boolean top = position.name().startsWith("TOP");
			if (position == MeasurementSquarePosition.CENTER) {
				// In 900 x 900 the centre position must lie within 60 pixels of (450, 450). Other
				// positions only need the side of centre given by LEFT and TOP in their names.
				assertEquals(450, centre.x, 60);
				assertEquals(450, centre.y, 60);
			} else {
				assertEquals(left, centre.x < 450, position.name());
				assertEquals(top, centre.y < 450, position.name());
			}
			int red = 0;
			for (int x = 0; x < 900; x++) {
				// Counts pure red pixels on the square's centre row. At least one arrow pixel must
				// be there.
				red += uniformity.getRGB(x, centre.y) == 0xffff0000 ? 1 : 0;
			}
			assertTrue(red > 0, "no arrows at " + position);
		}
	}

	@Test
	void imagePatternsDrawTheirImagesCentred() {
		// The anatomical and OIQ patterns load their images from the resources; a failed load would
		// throw or leave the area black.
		final BufferedImage chest = render(TestpatternIdent.TG18_CH, 1200, 1100);
		// The image's centre must be brighter than 100, while (10, 1090) near the corner is black.
		assertTrue(grey(chest, 600, 550) > 100);
		assertEquals(0, grey(chest, 10, 1090));
		final BufferedImage briggs = render(TestpatternIdent.BRIGGS, 1200, 900);
		assertEquals(0, grey(briggs, 5, 5));
		// Briggs: the corner (5, 5) is black and the image centre must be brighter than 50.
		assertTrue(grey(briggs, 600, 450) > 50);
		final BufferedImage focus = render(TestpatternIdent.STATICFOCUS, 200, 100);
		// Neighbouring columns 150 and 151 must differ, which a flat fill or a failed load would
		// not give.
		assertNotEquals(grey(focus, 150, 50), grey(focus, 151, 50));
	}
}

/*
 * Checks the luminance correction maths on a synthetic linear field. field() gives the luminance a
 * measurement point would read, and measure() samples it at every point the setting defines. The
 * tests feed those maps to the interpolator and the correction. Because the field rises to the
 * right and downwards, its minimum and maximum sit at the corners (0,0) and (127,95), so the
 * expected extremes and scaled picture values follow directly from field(). The spline test and
 * the correction-block test work on their own fixed numbers.
 */
package com.garrolor.dt.quality.luminanceCorrection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionMeasuredData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionModel;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionSetting;
import com.garrolor.dt.quality.luminanceCorrection.math.CubicCoefficient;
import com.garrolor.dt.quality.luminanceCorrection.math.LuminanceCorrectionMath;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The maths of the luminance (uniformity) correction: the spline through the measured points, its
 * extension to the picture borders, and the interpolated luminance picture of the measurements.
 */
class LuminanceCorrectionMathTest {

	private static final int WIDTH = 128;
	private static final int HEIGHT = 96;

	/** A luminance field that rises to the right and downwards. */
	private static double field(final double x, final double y) {
		// field(0,0) = 100 and field(127,95) = 100 + 63.5 + 23.75 = 187.25 cd/m², the range the
		// picture test scales to 0..255.
		return 100 + 0.5 * x + 0.25 * y;
	}

	@Test
	void splinePassesThroughThePointsAndContinuesStraightAfterTheLast() {
		// Row 0 holds x positions and row 1 the values at them. Four points give three segments
		// plus one more beyond the last point, hence four coefficient sets.
		final double[][] values = { { 0, 10, 20, 40 }, { 5, 20, 12, 30 } };
		final List<CubicCoefficient> coefficients = LuminanceCorrectionMath.calcSplineCoefficients(values);
		assertEquals(4, coefficients.size());
		for (int i = 0; i < 3; i++) {
			// h is the segment length, so the cubic evaluated at offset h must reach the next
			// point's value.
			final double h = values[0][i + 1] - values[0][i];
			// each segment starts at its point and ends at the next one
			assertEquals(values[1][i], LuminanceCorrectionMath.calcCubicPolynom(0, coefficients.get(i)), 1e-9);
			assertEquals(values[1][i + 1], LuminanceCorrectionMath.calcCubicPolynom(h, coefficients.get(i)), 1e-9);
		}
		// natural spline: no curvature at both ends
		assertEquals(0, coefficients.get(0).getB(), 1e-12);
		// the last segment is the line through the last point with the slope of the last step
		final CubicCoefficient last = coefficients.get(3);
		assertEquals(0, last.getA(), 0);
		assertEquals(0, last.getB(), 0);
		// Evaluated at 19, one short of the 20-long third segment, so 30 minus this is the rise
		// over the last unit step. That rise is the slope the straight extension must carry.
		final double beforeLast = LuminanceCorrectionMath.calcCubicPolynom(19, coefficients.get(2));
		assertEquals(30 - beforeLast, last.getC(), 1e-9);
		// Three units past the last point the line gives 30 plus three such steps.
		assertEquals(30 + 3 * (30 - beforeLast), LuminanceCorrectionMath.calcCubicPolynom(3, last), 1e-9);

		// values below 0.001, negative ones too, count as no luminance
		assertEquals(0, LuminanceCorrectionMath.calcCubicPolynom(2, new CubicCoefficient(0, 0, -1, 1)), 0);
		// The coefficients (0, 0, -1, 1) act as 1 - x here. At 0.5 that is 0.5, above the floor
		// and returned as is, while at 2 it is -1 and comes back as 0.
		assertEquals(0.5, LuminanceCorrectionMath.calcCubicPolynom(0.5, new CubicCoefficient(0, 0, -1, 1)), 1e-12);
	}

	@Test
	void interpolatedPictureFollowsTheMeasuredFieldToTheBorders() throws Exception {
		final LuminanceCorrectionSetting setting = new LuminanceCorrectionSetting("dev-1",
				new Rectangle(0, 0, WIDTH, HEIGHT), LuminanceCorrectionModel.DIN);
		final Map<Point, LuminanceValue> measured = measure(setting);
		// The DIN model on this 128 by 96 rectangle yields 25 measurement points.
		assertEquals(25, measured.size());

		// With false the minimum is taken from the interpolated picture. The field is linear, so
		// the interpolation must reproduce its corner values to 1e-6.
		final MinMaxValues minMax = new MeasurementInterpolator(measured, setting, false).getMinMaxValuesInPicture();
		assertEquals(field(0, 0), minMax.getMinValue().getLuminanceValue().getCandelas(), 1e-6);
		assertEquals(field(WIDTH - 1, HEIGHT - 1), minMax.getMaxValue().getLuminanceValue().getCandelas(), 1e-6);

		// with the center as reference the measured center value replaces the minimum
		final Point center = setting.getCenterPoint();
		final MinMaxValues centered = new MeasurementInterpolator(measured, setting, true).getMinMaxValuesInPicture();
		assertEquals(field(center.x, center.y), centered.getMinValue().getLuminanceValue().getCandelas(), 1e-9);

		// the picture that the restore job shows: luminance scaled to 0..255 between min and max
		final ColorValueMonochrome level = setting.getBrightPictureDriveLevel();
		final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> data = new HashMap<>();
		// Only the measured map is supplied and the other fields are null, so the picture is built
		// from that map alone.
		data.put(level, new LuminanceCorrectionMeasuredData(null, measured, null, null, null));
		final LuminanceCorrection correction = new HiResLuminanceCorrection(
				new LuminanceCorrectionData(null, null, data, setting),
				new HiresCorrectionBlockGenerator(WIDTH, HEIGHT), false);
		final byte[] picture = correction.createInterpolatedPictureData(level);
		assertEquals(WIDTH * HEIGHT, picture.length);
		final double range = field(WIDTH - 1, HEIGHT - 1) - field(0, 0);
		for (int[] p : new int[][] { { 0, 0 }, { 100, 30 }, { 5, 90 }, { 64, 48 }, { 127, 0 } }) {
			// The expected level is 255 times the pixel's fraction of the min-to-max range,
			// truncated. At (100,30) that is 255 * 57.5 / 87.25, about 168.
			final int expected = (int) (255 * (field(p[0], p[1]) - field(0, 0)) / range);
			// Java bytes are signed, so & 0xFF turns them back into 0..255. The picture is stored
			// row by row at index x + y * WIDTH.
			final int actual = picture[p[0] + p[1] * WIDTH] & 0xFF;
			assertTrue(Math.abs(expected - actual) <= 1, p[0] + "," + p[1] + ": " + expected + " != " + actual);
		}
		// The last byte is pixel (127,95), the field maximum, so it must be within one of 255.
		assertEquals(255, picture[WIDTH * HEIGHT - 1] & 0xFF, 1);
	}

	@Test
	void darkOrMissingMeasurementsAreRejected() throws Exception {
		final LuminanceCorrectionSetting setting = new LuminanceCorrectionSetting("dev-1",
				new Rectangle(0, 0, WIDTH, HEIGHT), LuminanceCorrectionModel.DIN);
		final Map<Point, LuminanceValue> measured = measure(setting);
		// With the full field no exception may be thrown; that is the whole check.
		new MeasurementInterpolator(measured, setting, false).checkMeasuredLuminanceValues();

		// One point's value is overwritten with 0.005 cd/m², which must make the same check reject
		// the whole set.
		measured.put(setting.getMeasurementPoints().get(7), new LuminanceValue(0.005));
		assertThrows(InvalidMeasurementDataException.class,
				() -> new MeasurementInterpolator(measured, setting, false).checkMeasuredLuminanceValues());

		final ColorValueMonochrome level = setting.getBrightPictureDriveLevel();
		final Map<ColorValueMonochrome, LuminanceCorrectionMeasuredData> data = new HashMap<>();
		// The bright level gets an empty measurement map, so requesting correction parameters must
		// fail with the same exception type.
		data.put(level, new LuminanceCorrectionMeasuredData(null, new HashMap<Point, LuminanceValue>(), null, null,
				null));
		final LuminanceCorrection correction = new HiResLuminanceCorrection(
				new LuminanceCorrectionData(null, null, data, setting),
				new HiresCorrectionBlockGenerator(WIDTH, HEIGHT), false);
		assertThrows(InvalidMeasurementDataException.class, correction::getCorrectionParameters);
	}

	@Test
	void gx1030ValuesBelowTheFloorGiveParameterZero() {
		// This uses an 8 by 4 generator, and the first block is read back as 16-bit values, low
		// byte first.
		final GX1030CorrectionBlockGenerator generator = new GX1030CorrectionBlockGenerator(8, 4);
		generator.put(0, 0, 0.8, 0);
		generator.put(2, 0, 0.9375, 0);
		final byte[] block = generator.getCorrectionBlocks()[0];
		// 0.8 must give parameter 0, while 0.9375 must give 255.
		assertEquals(0, (block[0] & 0xFF) | (block[1] & 0xFF) << 8);
		assertEquals(255, (block[2] & 0xFF) | (block[3] & 0xFF) << 8);
	}

	private static Map<Point, LuminanceValue> measure(final LuminanceCorrectionSetting setting) {
		final Map<Point, LuminanceValue> measured = new HashMap<>();
		for (Point point : setting.getMeasurementPoints()) {
			// Each point gets the exact field value, so the interpolation has no noise to smooth.
			measured.put(point, new LuminanceValue(field(point.x, point.y)));
		}
		return measured;
	}
}

/*
 * Checks the DICOM grayscale standard display function against fixed table points, then builds
 * sampled display responses and a look-up table and checks how GammaModelConformanceData
 * classifies them. Each test samples driving levels 0, 16, … up to 255. model() supplies the same
 * 0.5 to 400 cd/m² DICOM target to every conformance check, and gammaDisplay() supplies an
 * uncorrected gamma 2.2 response across that same range. The look-up table test feeds the table's
 * output back through gammaDisplay, so the table must be calculated before the calibrated response
 * is rebuilt.
 */
package com.garrolor.dt.quality.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.measurement.JNDIndex;
import com.garrolor.dt.commons.quality.data.GammaModelConformanceData;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.QualityClassification;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.Dicom14GammaModel;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;

import org.junit.jupiter.api.Test;

/**
 * The DICOM part 14 rules that the DICOM check ({@link QCBasicDicom}) and the LUT calibration rest
 * on: the grayscale standard display function, the look-up table calculated for the DICOM gamma
 * model, and the conformance classification of a measured display response against that model.
 */
class DicomConformanceTest {

	private static final double LUM_MIN = 0.5;
	private static final double LUM_MAX = 400;
	/**
	 * Seventeen samples at steps of 16 reach 256 on the last one, which the loops clamp to 255 so
	 * the top driving level is always measured.
	 */
	private static final int STEPS = 17;

	@Test
	void grayscaleStandardDisplayFunctionMatchesItsTable() {
		// DICOM PS3.14 table B-1: JND 1 = 0.0500 cd/m2, JND 1023 = 3993.4 cd/m2
		assertEquals(0.05, Dicom14GammaModel.getLuminanceForJNDIndex(new JNDIndex(1)).getCandelas(), 0.0005);
		// At the top of the table the tolerance is 1 cd/m², which is small relative to almost
		// 4000.
		assertEquals(3993.4, Dicom14GammaModel.getLuminanceForJNDIndex(new JNDIndex(1023)).getCandelas(), 1);
		// Each luminance goes to a JND index and back and must land within 1 % of its start, e.g.
		// within 4 cd/m² at 400.
		for (double lum : new double[] { 0.5, 10, 400 }) {
			final JNDIndex jnd = Dicom14GammaModel.getJNDIndexForLuminance(new LuminanceValue(lum));
			assertEquals(lum, Dicom14GammaModel.getLuminanceForJNDIndex(jnd).getCandelas(), lum * 0.01);
		}
	}

	@Test
	void responseOnTheStandardConformsAndAGammaCurveDoesNot() {
		// These are the JND indices of the target range's ends. The standard response below places
		// driving level d at the fraction d/255 of the way between them.
		final double jndMin = Dicom14GammaModel.getJNDIndexForLuminance(new LuminanceValue(LUM_MIN)).getValue()
				.doubleValue();
		final double jndMax = Dicom14GammaModel.getJNDIndexForLuminance(new LuminanceValue(LUM_MAX)).getValue()
				.doubleValue();
		final DisplayResponseFunction dicom = new DisplayResponseFunction();
		final DisplayResponseFunction gamma = new DisplayResponseFunction();
		for (int i = 0; i < STEPS; i++) {
			final int ddl = Math.min(255, i * 16);
			// Level 128, for example, lands at jndMin + (jndMax - jndMin) * 128 / 255, about half
			// the JND span. The product is already a double, so the division is not an integer
			// division.
			final double jnd = jndMin + (jndMax - jndMin) * ddl / 255;
			dicom.put(ColorValueMonochrome.createFrom8Bit(ddl), Dicom14GammaModel.getLuminanceForJNDIndex(new JNDIndex(jnd)));
			// The same levels go through a gamma 2.2 curve instead. Level 128 gives 0.5 + 399.5 *
			// (128/255)^2.2, about 88 cd/m².
			gamma.put(ColorValueMonochrome.createFrom8Bit(ddl),
					new LuminanceValue(gammaDisplay(ddl / 255.0)));
		}

		final GammaModelConformanceData onStandard = new GammaModelConformanceData(dicom, model());
		assertTrue(onStandard.isJndCalculationPossible());
		assertEquals(QualityClassification.EXCELLENT, onStandard.getGammaModelConformanceClassification());
		assertTrue(onStandard.isConformanceOk());
		assertEquals(0, onStandard.getRootMeanSquareError(), 0.05);
		// the JND span of the range spread over 256 driving levels
		assertEquals((jndMax - jndMin) / 256, onStandard.getNumberOfJNDsPerDDL(), 0.05);

		final GammaModelConformanceData offStandard = new GammaModelConformanceData(gamma, model());
		// The gamma 2.2 response must fall in the lowest class, and its RMS error must exceed
		// 0.15.
		assertEquals(QualityClassification.POOR, offStandard.getGammaModelConformanceClassification());
		assertFalse(offStandard.isConformanceOk());
		assertTrue(offStandard.getRootMeanSquareError() > 0.15);
	}

	@Test
	void lookUpTableOfTheModelBringsAGammaDisplayOnTheStandard() throws Exception {
		final DisplayResponseFunction natural = new DisplayResponseFunction();
		for (int i = 0; i < STEPS; i++) {
			final int ddl = Math.min(255, i * 16);
			natural.put(ColorValueMonochrome.createFrom8Bit(ddl), new LuminanceValue(gammaDisplay(ddl / 255.0)));
		}
		// The table is built from the measured uncorrected response and the model's gamma curve.
		// It has 256 input entries and 10-bit output, so its values run 0..1023.
		final GammaModelBasedLookUpTable lut = new GammaModelBasedLookUpTable(
				new GctFormat(256, GctOutputDepth._10BIT), natural, model().createGammaModel());
		// The result holds one array per channel, three in all, each with 256 entries. The first
		// must start near 0, end near 1023 and never fall, and the second must match it entry for
		// entry.
		final Word[][] gct = lut.calculateGct();
		assertEquals(3, gct.length);
		assertEquals(256, gct[0].length);
		assertEquals(0, gct[0][0].intValue(), 1);
		assertEquals(1023, gct[0][255].intValue(), 1);
		for (int i = 1; i < 256; i++) {
			assertTrue(gct[0][i].intValue() >= gct[0][i - 1].intValue(), "falls at " + i);
			assertEquals(gct[0][i].intValue(), gct[1][i].intValue());
		}

		// the display seen through the table, measured again
		final DisplayResponseFunction calibrated = new DisplayResponseFunction();
		for (int i = 0; i < STEPS; i++) {
			final int ddl = Math.min(255, i * 16);
			// This simulates the calibrated display: level ddl is replaced by the table output,
			// scaled from 0..1023 to 0..1 and fed through the same gamma curve. Output 1023, for
			// example, gives 400 cd/m².
			calibrated.put(ColorValueMonochrome.createFrom8Bit(ddl),
					new LuminanceValue(gammaDisplay(gct[0][ddl].intValue() / 1023.0)));
		}
		final GammaModelConformanceData conformance = new GammaModelConformanceData(calibrated, model());
		// The RMS error is the failure message, so a failing run shows how far the corrected curve
		// lies from the model.
		assertTrue(conformance.isConformanceOk(), String.valueOf(conformance.getRootMeanSquareError()));
	}

	/** A display with a gamma 2.2 response between the minimum and maximum luminance. */
	private static double gammaDisplay(final double relative) {
		// Relative 0 gives LUM_MIN and relative 1 gives LUM_MAX. Relative 0.5 gives 0.5 + 399.5 *
		// 0.5^2.2, about 87.4 cd/m².
		return LUM_MIN + (LUM_MAX - LUM_MIN) * Math.pow(relative, 2.2);
	}

	@Test
	void classificationLimitsGrowWithTheNumberOfMeasurements() {
		// With 18 measurements the class limits sit at RMS 0.075, 0.1 and 0.15. A value just under
		// a limit stays in the better class, while a value equal to it drops to the next.
		assertEquals(QualityClassification.EXCELLENT, GammaModelConformanceData.calculateClassification(0.074, 18));
		assertEquals(QualityClassification.GOOD, GammaModelConformanceData.calculateClassification(0.075, 18));
		assertEquals(QualityClassification.FAIR, GammaModelConformanceData.calculateClassification(0.1, 18));
		assertEquals(QualityClassification.POOR, GammaModelConformanceData.calculateClassification(0.15, 18));
		// 33 measurements double the limits
		assertEquals(QualityClassification.EXCELLENT, GammaModelConformanceData.calculateClassification(0.149, 33));
		assertEquals(QualityClassification.GOOD, GammaModelConformanceData.calculateClassification(0.15, 33));
		// These two pin the limits for larger counts: 0.45 is still POOR at 65 measurements, while
		// 0.6 at 130 measurements is FAIR.
		assertEquals(QualityClassification.POOR, GammaModelConformanceData.calculateClassification(0.45, 65));
		assertEquals(QualityClassification.FAIR, GammaModelConformanceData.calculateClassification(0.6, 130));
	}

	private static GammaModelData model() {
		// Each call builds a new DICOM setting from LUM_MIN to LUM_MAX, so no test shares model
		// state with another. The same two luminances are passed again to GammaModelData.
		final GammaModelSetting setting = new GammaModelSetting(GammaModelType.DICOM, new LuminanceValue(LUM_MIN),
				new LuminanceValue(LUM_MAX), new LuminanceValue(0.0));
		return new GammaModelData(setting, new LuminanceValue(LUM_MIN), new LuminanceValue(LUM_MAX));
	}
}

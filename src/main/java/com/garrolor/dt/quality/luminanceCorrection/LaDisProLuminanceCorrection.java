/*
 * Turns interpolated luminance measurements into per-pixel LaDisPro correction values, one gray
 * level at a time. computeOneLayer derives driving-level bounds and targets from the display
 * response function. computeOnlyParamA then walks the interpolated picture, turns each luminance
 * into a factor, scales it by the target value minus the configured offset, and hands it, capped
 * at maxValue, to a callback as the layer of that gray level. getCorrectionFactorPictureData turns
 * callback values from computeAndValidateOneLayer into a byte image.
 */
package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.math.function.Function;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionModel;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.quality.luminanceCorrection.LuminanceCorrection.CorrectionBlockGenerator;
import com.garrolor.dt.quality.luminanceCorrection.LuminanceCorrection.ParameterCalculationCallback;
import com.garrolor.dt.quality.luminanceCorrection.MeasurementInterpolator.PictureInterpolationCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LaDisProLuminanceCorrection extends AbstractLuminanceCorrection {

	private static final long serialVersionUID = 1L;

	private static final int TARGET_VALUE_11_BIT = 1024;
	private static final int TARGET_VALUE_12_BIT = 2048;
	private static final int MAX_VALUE_11BIT = 255;
	private static final int MAX_VALUE_12BIT = TARGET_VALUE_12_BIT;

	private final int maxValue;
	private final int targetValue;

	public LaDisProLuminanceCorrection(final LuminanceCorrectionData correctionData,
			CorrectionBlockGenerator correctionBlockGenerator, boolean useCenterAsReference) {
		super(correctionData, correctionBlockGenerator, useCenterAsReference);
		// LADISPRO_12BIT uses 2048 as both target and cap; any other model uses 1024 as target and
		// 255 as cap.
		if (getSetting().getLuminanceCorrectionModel() == LuminanceCorrectionModel.LADISPRO_12BIT) {
			targetValue = TARGET_VALUE_12_BIT;
			maxValue = MAX_VALUE_12BIT;
		} else {
			targetValue = TARGET_VALUE_11_BIT;
			maxValue = MAX_VALUE_11BIT;
		}
	}

	@Override
	protected final void computeOneLayer(final ColorValueMonochrome drivingLevel, final DisplayResponseFunction drf,
			final MeasurementInterpolator interpolator, final double minLuminance, final double maxLuminance,
			final ParameterCalculationCallback calculationCallback, final boolean computeAll)
			throws InvalidMeasurementDataException, ComputationException {

		try {
			// Black gets fixed ranges of 0 to 0.1, and computeOnlyParamA sets its factor to 1
			// whatever the luminance.
			if (ColorValue.BLACK.equals(drivingLevel)) {
				computeOnlyParamA(drivingLevel, interpolator, minLuminance, maxLuminance, 0, .1, calculationCallback, 0,
						.1, 0, .1, computeAll);
			} else {
				Function interpolationFunction = drf.getInterpolationFunction(Rgb.NONE);

				// xValueAt gives a percent that is scaled to 0..255. The lower bound is at least
				// 0.1 and the upper bound at least 0.1 above it, so the later divisions by ddlMin
				// and ddlMax never divide by zero.
				final double ddlMin = Math.max(0.1, interpolationFunction.xValueAt(minLuminance) / 100 * 255);

				final double ddlMax = Math.max(ddlMin + .1,
						drf.getInterpolationFunction(Rgb.NONE).xValueAt(maxLuminance) / 100 * 255);

				// The luminance range shrinks on each side by (max-min)*factor/200: min 100, max
				// 200 and factor 20 give diffLum 10 and targets 110 and 190.
				final double diffLum = (maxLuminance - minLuminance) * getCorrectionFactor(drivingLevel) / 200;
				final double lumMinTarget = minLuminance + diffLum;
				final double lumMaxTarget = maxLuminance - diffLum;

				final double ddlMinTarget = Math.max(0, interpolationFunction.xValueAt(lumMinTarget) / 100 * 255);
				final double ddlMaxTarget = Math.max(ddlMinTarget, interpolationFunction.xValueAt(lumMaxTarget) / 100
						* 255);

				computeOnlyParamA(drivingLevel, interpolator, minLuminance, maxLuminance, ddlMin, ddlMax,
						calculationCallback, lumMinTarget, lumMaxTarget, ddlMinTarget, ddlMaxTarget, computeAll);
			}
		} catch (FunctionException exception) {
			// A FunctionException from the inverse lookups is rethrown as ComputationException.
			throw new ComputationException(exception);
		}
	}

	@Override
	protected final byte[] getCorrectionFactorPictureData(final int width, final int height, final double min,
			final double max, final ColorValueMonochrome drivingLevel) throws InvalidMeasurementDataException,
			ComputationException {

		final byte[] pictureData = new byte[width * height];
		// range is the larger distance of min or max from 1, so the largest deviation maps to 255:
		// min 0.9 and max 1.05 give range 0.1, and the value 0.95 becomes 127.
		final double range = Math.max(max - 1.0, 1.0 - min);
		computeAndValidateOneLayer(new ParameterCalculationCallback() {

			@Override
			public void put(int x, int y, double value, int layer) {
				// Pixels are stored row by row, one byte each, and values above 127 end up as
				// negative signed bytes.
				pictureData[x + y * width] = (byte) (255 * (value > 1 ? value - 1 : 1 - value) / range);
			}
		}, drivingLevel, true);

		return pictureData;
	}

	private void computeOnlyParamA(final ColorValueMonochrome drivingLevel,
			final MeasurementInterpolator interpolator, final double lumMin, final double lumMax, final double ddlMin,
			final double ddlMax, final ParameterCalculationCallback callback, final double lumMinTarget,
			final double lumMaxTarget, final double ddlMinTarget, final double ddlMaxTarget, final boolean computeAll)
			throws InvalidMeasurementDataException, ComputationException {

		// The layer is the position of the driving level among the sorted gray levels; Verify
		// rejects a level that is not among them, which gives index -1.
		int index = (new ArrayList<ColorValueMonochrome>(getGrayLevels())).indexOf(drivingLevel);
		Verify.greaterOrEqual("index", index, "0", 0);

		// The generator must be a LaDisProCorrectionBlockGenerator, or this cast throws
		// ClassCastException.
		final Set<Integer> columns = new HashSet<>(((LaDisProCorrectionBlockGenerator) getCorrectionBlockGenerator()).numberColumns);

		final Set<Integer> lines = new HashSet<>(((LaDisProCorrectionBlockGenerator) getCorrectionBlockGenerator()).numberLines);

		final int offset = getSetting().getOffsetLaDisPro();

		interpolator.performLuminanceInterpolation(new PictureInterpolationCallback() {

			@Override
			public void put(int x, int y, final double value) {

				// Unless computeAll is set, only points found in both the columns and lines sets
				// are processed.
				if (!computeAll) {
					if (!columns.contains(x) || !lines.contains(y)) {
						return;
					}
				}

				double factor;
				if (ColorValue.BLACK.equals(drivingLevel)) {
					factor = 1;
				} else {
					final double luminanceValue;
					// The luminance is clamped into lumMin..lumMax first, so the percent values
					// below stay within 0..1.
					if (value < lumMin) {
						luminanceValue = lumMin;
					} else if (value > lumMax) {
						luminanceValue = lumMax;
					} else {
						luminanceValue = value;
					}
					double newDdl;
					if (luminanceValue > lumMaxTarget) {
						// Above the upper target the driving level moves from ddlMax toward
						// ddlMaxTarget. Luminance 195, with target 190 and max 200, gives percent
						// 0.5; with ddlMax 250 and ddlMaxTarget 240, newDdl is 245 and the factor
						// is 0.98.
						final double percent = (luminanceValue - lumMaxTarget) / (lumMax - lumMaxTarget);
						newDdl = ddlMax - percent * (ddlMax - ddlMaxTarget);
						if (newDdl > ddlMax) {
							factor = 1.0;
						} else {
							factor = newDdl / ddlMax;
						}
					} else if (luminanceValue < lumMinTarget) {
						// Below the lower target the driving level moves from ddlMin toward
						// ddlMinTarget, and the factor newDdl/ddlMin rises above 1 when
						// ddlMinTarget exceeds ddlMin.
						final double percent = (lumMinTarget - luminanceValue) / (lumMinTarget - lumMin);
						newDdl = ddlMin + (percent * (ddlMinTarget - ddlMin));
						if (newDdl < ddlMin) {
							factor = 1.0;
						} else {
							factor = newDdl / ddlMin;
						}
					} else {
						factor = 1.0;
					}

					// At full driving level the factor is never raised above 1, and at zero
					// driving level it is never lowered below 1.
					if (ColorValueMonochrome.createFromPercental(100.0).equals(drivingLevel) && factor > 1) {
						factor = 1.0;
					} else if (ColorValueMonochrome.createFromPercental(0.0).equals(drivingLevel) && factor < 1) {
						factor = 1.0;
					}
				}
				// Adding 0.5 before truncation rounds the value: factor 0.98, target 2048 and
				// offset 0 give 2007.54, which becomes 2007. Only the upper end is capped.
				int correctionValue = (int) (factor * targetValue - offset + 0.5);

				// when the correction value exceeds the maximal value, set max value...
				callback.put(x, y, correctionValue > maxValue ? maxValue : correctionValue, index);
			}
		});
	}
}

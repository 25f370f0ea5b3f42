package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.measurement.JNDIndex;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueConverter;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction.RGB;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunctionValidator;
import com.garrolor.dt.commons.quality.data.luminanceFunction.LuminanceFunctionItem;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for creating an LUT based on a given {@link GammaModel}
 */
public class GammaModelBasedLookUpTable extends AbstractLookUpTable {

	/**
	 * One candidate LUT entry. jndDiff and lumDiff are absolute distances to the target and serve
	 * as the keys for picking the best candidate.
	 */
	private static final class LutValues {
		private final double jnd;
		private final double jndDiff;
		private final double lum;
		private final double lumDiff;
		private final int[] rgb;

		LutValues(double jnd, double targetJnd, LuminanceValue lum,
				LuminanceValue targetLum, int[] rgb) {
			this.jnd = jnd;
			this.lum = lum.getCandelas();
			this.lumDiff = Math.abs(targetLum.getCandelas() - this.lum);
			this.jndDiff = Math.abs(targetJnd - jnd);
			this.rgb = rgb;
		}

		@Override
		public String toString() {
			return String.format("LutValues [jnd=%s, lumDiff=%s, jndDiff=%s, lum=%s, rgb=%s]", jnd, lumDiff,
					jndDiff, lum, Arrays.toString(rgb));
		}

	}

	private DisplayResponseFunction adaptedDisplayResponseFunction;

	private final DisplayResponseFunction displayResponseFunction;

	private final GammaModel gammaModel;

	private LuminanceValue naturalLumMin;

	private LuminanceValue targetLumMin;
	private final LuminanceValue targetLmaxWithAlv;
	private final LuminanceValue targetLminWithAlv;
	private final boolean useVariations;

	/**
	 * Creates a <code>GammaModelBasedLookUpTable</code> with all required parameter.
	 * 
	 * @param gctFormat
	 *            {@link GctFormat}
	 * @param displayResponseFunction
	 *            {@link DisplayResponseFunction}, not <code>null</code>.
	 * @param gammaModel
	 *            {@link GammaModel}
	 */
	public GammaModelBasedLookUpTable(final GctFormat gctFormat, final DisplayResponseFunction displayResponseFunction,
			final GammaModel gammaModel) {
		this(gctFormat, displayResponseFunction, gammaModel, true);
	}

	/**
	 * Creates a <code>GammaModelBasedLookUpTable</code> with all required parameter.
	 * 
	 * @param gctFormat
	 *            {@link GctFormat}
	 * @param displayResponseFunction
	 *            {@link DisplayResponseFunction}, not <code>null</code>.
	 * @param gammaModel
	 *            {@link GammaModel}
	 * @param useVariations
	 *            <code>true</code> if variations are used
	 */
	public GammaModelBasedLookUpTable(final GctFormat gctFormat, final DisplayResponseFunction displayResponseFunction,
			final GammaModel gammaModel, boolean useVariations) {
		super(gctFormat);
		Verify.notNull("displayResponseFunction", displayResponseFunction);
		this.displayResponseFunction = displayResponseFunction;
		this.gammaModel = gammaModel;
		this		.useVariations = useVariations;
		// This must run before the next line, because
		// calculateTargetLumMin(DisplayResponseFunction) reads this field directly and would fail
		// while it is still null.
		adaptedDisplayResponseFunction = createAdaptedDisplayResponseFunction(displayResponseFunction, gammaModel);
		targetLminWithAlv = calculateTargetLumMin(displayResponseFunction).sum(gammaModel.getAmbientLightValue());
		targetLmaxWithAlv = gammaModel.getTargetLumMaxWithAlv();
	}

	/**
	 * Calculates the TargetLumMin of the given DisplayResponseFunction and the extend of the corresponding gammaModel
	 * similar to the {@link #getTargetLumMin()} method of this class, but (in case of colors) without calculating the adaptation
	 * of the given (original) DRF.
	 * @param originalDisplayResponseFunction the original DRF (possibly colored) as created from the measurement data
	 * @return the target lumMin
	 */
	final LuminanceValue calculateTargetLumMin(final DisplayResponseFunction originalDisplayResponseFunction) {
		final LuminanceValue naturalLumMin = adaptedDisplayResponseFunction.getMinLuminanceValue()
				.subtract(gammaModel.getAmbientLightValue().getCandelas());
		final double targetLumMinCandelas = gammaModel.getTargetLumMin().getCandelas();

		// When the technical lumMin is off, or the target does not exceed what the display
		// reaches, the display's own minimum is kept.
		if (!gammaModel.isTechnicalLumMinEnabled() || targetLumMinCandelas <= naturalLumMin.getCandelas()) {
			return naturalLumMin;
		} else {
			if (!gammaModel.isColor()) {
				return new LuminanceValue(targetLumMinCandelas);
			} else {

				double x = naturalLumMin.getX();
				double y = naturalLumMin.getY();

				// This expects the items in ascending luminance. It keeps the chromaticity of the
				// last item at or below the target and stops at the first one above it. If the
				// first item is already above, the chromaticity of the adapted minimum stays.
				for (final LuminanceFunctionItem<?> lfi : originalDisplayResponseFunction
						.getLuminanceFunctionItemCollection()) {
					final LuminanceValue lv = lfi.getLuminanceValue();
					if (lv.getCandelas() <= targetLumMinCandelas) {
						x = lv.getX();
						y = lv.getY();
					} else {
						break;
					}
				}

				return new LuminanceValue(targetLumMinCandelas, x, y);
			}
		}
	}

	@Override
	public final Word[][] calculateGct() throws FunctionException {

		// The ORIGINAL model bypasses the display function and yields a linear table.
		if (getGammaModel().getGammaModelType().equals(GammaModelType.ORIGINAL)) {
			LinearLookUpTable linearLookUpTable = new LinearLookUpTable(getGctFormat());
			return linearLookUpTable.calculateGct();
		}

		{
			final Word[][] gct = new Word[3][];
			final int gctLength = getGctFormat().getSize();
			gct[0] = new Word[gctLength];
			gct[1] = new Word[gctLength];
			gct[2] = new Word[gctLength];

			int i = 0;

			// This only warns; the table is still built from a non-monotonic function.
			if (!getDisplayResponseFunction().isMonotonic(true, true)) {
				LogHelper.warn(this, "The DisplayResponseFunction is not strictly monotonic increasing!");
			}

			// This variant maps each RDL straight to the adapted function's RGB, without JND-based
			// candidate selection.
			for (final RelativeDrivingLevel inputRDL : RelativeDrivingLevel.create(gctLength)) {

				final LuminanceValue desiredLuminanceValue = getDesiredLuminanceForRDL(inputRDL);

				// the best value to be written to the LUT for this special
				// luminance value
				final RGB rgb = getAdaptedDisplayResponseFunction().getRGBForLuminance(desiredLuminanceValue);

				gct[0][i] = convertRelativeDrivingLevelToWord(rgb.getRedRdl());
				gct[1][i] = convertRelativeDrivingLevelToWord(rgb.getGreenRdl());
				gct[2][i] = convertRelativeDrivingLevelToWord(rgb.getBlueRdl());

				traceAchievedLuminance(desiredLuminanceValue, gct[0][i], gct[1][i], gct[2][i]);

				i++;
			}

			return gct;
		}
	}

	@Override
	public final Word[][] calculateGct(GctFormat gctFormat) throws FunctionException {
		if (gammaModel.getGammaModelType() == GammaModelType.ORIGINAL) {
			LinearLookUpTable linearLookUpTable = new LinearLookUpTable(gctFormat);
			return linearLookUpTable.calculateGct(gctFormat);
		}

		final int gctLength = gctFormat.getSize();
		final int[][] gct = new int[3][gctLength];
		Word[][] result = new Word[3][gctLength];
		if (!new DisplayResponseFunctionValidator(adaptedDisplayResponseFunction).isMonotonic(true, true)) {
			LogHelper.warn(this, "The DisplayResponseFunction is not strictly monotonic increasing!");
		}

		final GctOutputDepth output = gctFormat.getOutputDepth();

		final JNDIndex minJnd = gammaModel.getJNDIndexForLuminance(targetLminWithAlv, targetLminWithAlv,
				targetLmaxWithAlv);
		final JNDIndex maxJnd = gammaModel.getJNDIndexForLuminance(targetLmaxWithAlv, targetLminWithAlv,
				targetLmaxWithAlv);
		// The JND span is split by gctLength, not gctLength - 1. For example, minJnd 50, maxJnd
		// 690 and 256 entries give 640 / 256 = 2.5 JNDs per step.
		final double jndsPerLumInterval = (maxJnd.getValue().doubleValue() - minJnd.getValue().doubleValue()) / gctLength;

		double prevJndIndex = minJnd.getValue().doubleValue();

		for (int i = 0; i < gctLength; i++) {
			// This maps the index onto 0..100, so the first entry gets 0 and the last gets 100.
			// With 1024 entries, index 512 gives 51200 / 1023 ≈ 50.05. A length of 1 gives 0.0 / 0
			// = NaN.
			final double rdl = (100.0d * i) / (gctLength - 1);
			final LuminanceValue desiredLuminanceValue = getDesiredLuminanceForRDL(new RelativeDrivingLevel(rdl));

			// Each target is one step above the JND actually reached by the previous entry, not
			// above the ideal one, so rounding errors do not pile up along the table.
			final double targetJnd = i == 0 ? minJnd.getValue().doubleValue() : prevJndIndex + jndsPerLumInterval;

			final Collection<LutValues> values;

			// The first entry never gets the +1.0 offset and the last entry never gets -1.0. All
			// three sets include the 0.5 offset used by the single-candidate path.
			if (i == 0) {
				values = createPossibleLutEntriesForLuminance(desiredLuminanceValue, output, targetJnd, -1.0d, 0.0,
						0.5d);
			} else if (i == gctLength - 1) {
				values = createPossibleLutEntriesForLuminance(desiredLuminanceValue, output, targetJnd, 0.5d, 1.0d);
			} else {
				values = createPossibleLutEntriesForLuminance(desiredLuminanceValue, output, targetJnd, -1.0d, 0.0, 1.0d);
			}

			// The Optional is never empty, because every variations list passed below has at least
			// one value and the grey path returns one candidate.
			final LutValues bestJnd = values.stream().min((v1, v2) -> Double.compare(v1.jndDiff, v2.jndDiff)).get();
			final LutValues bestValues;
			// The first entry always takes the candidate closest in luminance. The last entry
			// takes it only if its JND lies above the target, and otherwise takes the candidate
			// closest in JND. Middle entries always use the JND.
			if (i == 0 || i == gctLength - 1) {
				final LutValues bestLum = values.stream().min((v1, v2) -> Double.compare(v1.lumDiff, v2.lumDiff)).get();
				if (i == 0 || bestLum.jnd > targetJnd) {
					bestValues = bestLum;
				} else {
					bestValues = bestJnd;
				}
			} else {
				bestValues = bestJnd;
			}

			gct[0][i] = bestValues.rgb[0];
			gct[1][i] = bestValues.rgb[1];
			gct[2][i] = bestValues.rgb[2];
			// Keep the achieved JND, not targetJnd; the next target is built on it.
			prevJndIndex = bestValues.jnd;
			result[0][i] = new Word(new Integer(gct[0][i]));
			result[1][i] = new Word(new Integer(gct[1][i]));
			result[2][i] = new Word(new Integer(gct[2][i]));

		}

		// Tracing only runs when the system property gct.calculation.traceLum is "true". For
		// longer tables it writes a 256-row sample taken every 4th, 16th or 64th entry, plus the
		// full table.
		if (Boolean.getBoolean("gct.calculation.traceLum")) {
			switch (gctLength) {
			case 256:
				traceAchievedLuminance(output, 1, 0, gctLength, gct);
				break;
			case 1021:
			case 1024:
				// This samples 1021 and 1024 entries both from offset 0 and from offset 3.
				traceAchievedLuminance(output, 4, 0, 256, gct);
				traceAchievedLuminance(output, 4, 3, 256, gct);
				traceAchievedLuminance(output, 1, 0, gctLength, gct);
				break;
			case 4096:
				traceAchievedLuminance(output, 16, 0, 256, gct);
				traceAchievedLuminance(output, 1, 0, gctLength, gct);
				break;
			case 16384:
				traceAchievedLuminance(output, 64, 0, 256, gct);
				traceAchievedLuminance(output, 1, 0, gctLength, gct);
				break;
			default:
				LogHelper.warn(this, "Unsupported gctLength: %d", gctLength);
			}
		}

		return result;
	}

	/**
	 * @return the {@link DisplayResponseFunction} for this {@link GammaModel}
	 */
	public final DisplayResponseFunction getDisplayResponseFunction() {
		return displayResponseFunction;
	}

	/**
	 * @return the {@link GammaModel} for this {@link GammaModelBasedLookUpTable}
	 */
	public final GammaModel getGammaModel() {
		return gammaModel;
	}

	/**
	 * @return the lumMin the {@link DisplayResponseFunction} will produce. The AmbientLightValue will be subtracted.
	 *         The result of this method shouldn't be used in a {@link GammaModel}.
	 */
	public final LuminanceValue getNaturalLumMin() {
		// This is computed on first use and cached. Later calls return a clone of the cached
		// value.
		if (naturalLumMin == null) {
			naturalLumMin = getAdaptedDisplayResponseFunction().getMinLuminanceValue()
					.subtract(getGammaModel().getAmbientLightValue().getCandelas());
		}
		return naturalLumMin.clone();
	}

	/**
	 * @return the lumMin the {@link DisplayResponseFunction} should produce. This means if the display used for
	 *         calibration is able to produce lower lumMin than stated from the {@link GammaModel}, than the lumMin
	 *         from the {@link GammaModel} will be used. The AmbientLightValue will be subtracted.
	 */
	public final LuminanceValue getTargetLumMin() {
		// This is cached after the first call, like getNaturalLumMin.
		if (targetLumMin == null) {
			targetLumMin = calculateTargetLumMin();
		}
		return targetLumMin.clone();
	}

	/**
	 * Calculates the value returned by {@link #getTargetLumMin}.
	 */
	protected final LuminanceValue calculateTargetLumMin() {
		if (!getGammaModel().isTechnicalLumMinEnabled()
				|| getGammaModel().getTargetLumMin().getCandelas() <= getNaturalLumMin().getCandelas()) {
			return getNaturalLumMin();
		} else {
			double targetLumMinCandelas = getGammaModel().getTargetLumMin().getCandelas();
			if (!isColorCalibrationEnabled()) {
				return new LuminanceValue(targetLumMinCandelas);
			} else {
				// get the best available luminancevalue from the originalDRF that is <= targetLumMin
				double x = getAdaptedDisplayResponseFunction().getMinLuminanceValue().getX();
				double y = getAdaptedDisplayResponseFunction().getMinLuminanceValue().getY();

				// This follows the same rule as the loop in
				// calculateTargetLumMin(DisplayResponseFunction), but it walks the original
				// function's luminance values.
				final Iterator<LuminanceValue> iter = displayResponseFunction.getLuminanceValueIterator();
				while (iter.hasNext()) {
					final LuminanceValue lv = iter.next();
					if (lv.getCandelas() <= targetLumMinCandelas) {
						x = lv.getX();
						y = lv.getY();
					} else {
						break;
					}
				}

				return new LuminanceValue(targetLumMinCandelas, x, y);
			}
		}
	}

	/**
	 * Converts a RelativeDrivingLevel to a value that can be written to the GCT. This methods is based on the delegation
	 * pattern. It delegates the request to the dependent {@link #getGctFormat()}.
	 * 
	 * @param relativeDrivingLevel
	 *            the relativeDrivingLevel, that should be converted
	 * @return a new {@link Word} initialized with the ddl
	 * @see GctOutputDepth#convertToAbsoluteDrivingLevel(RelativeDrivingLevel)
	 */
	protected final Word convertRelativeDrivingLevelToWord(final RelativeDrivingLevel relativeDrivingLevel) {
		return new Word(Integer.valueOf((getGctFormat()).getOutputDepth().convertToAbsoluteDrivingLevel(
				relativeDrivingLevel)));
	}

	/**
	 * <p>
	 * Converts a <code>Word</code> to a value that can be used for calculation. This methods is based on the delegation
	 * pattern. It delegates the request to the dependent {@link #getGctFormat()}.
	 * </p>
	 * 
	 * @param wordValue
	 * @return the {@link RelativeDrivingLevel} for the wordValue
	 */
	protected final RelativeDrivingLevel convertWordToRelativeDrivingLevel(final Word wordValue) {
		return getGctFormat().getOutputDepth().convertToRelativeDrivingLevel(wordValue.intValue());
	}

	/**
	 * Creates a copy of the {@link #getDisplayResponseFunction()} with adapted values.
	 * The maximum of the {@link DisplayResponseFunction} will be the target LUM max delivered by
	 * the {@link GammaModel#getTargetLumMax()}. The ambient light value will be added.
	 * 
	 * @return a clone of the {@link #getDisplayResponseFunction()} with adapted values
	 */
	protected final DisplayResponseFunction getAdaptedDisplayResponseFunction() {
		// This performs the same adapt, validate and RGB-ramp check steps as
		// createAdaptedDisplayResponseFunction. The constructor already sets the field, so this
		// branch only runs if that produced null.
		if (adaptedDisplayResponseFunction == null) {
			final DisplayResponseFunction originalDisplayResponseFunction = getDisplayResponseFunction()
					.createAdaptedDisplayResponseFunction(getGammaModel().getTargetLumMax(),
							getGammaModel().getAmbientLightValue(), isColorCalibrationEnabled());
			final DisplayResponseFunctionValidator validator = new DisplayResponseFunctionValidator(
					originalDisplayResponseFunction);
			adaptedDisplayResponseFunction = validator.getValidatedLuminanceFunction();

			new DisplayResponseFunctionValidator(adaptedDisplayResponseFunction).verifyRGBRamp();
		}
		return adaptedDisplayResponseFunction;
	}

	/**
	 * Returns the desired Luminance for an given RDL
	 * 
	 * @param relativeDrivingLevel
	 * @return the desired Luminance for an given RDL
	 */
	protected final LuminanceValue getDesiredLuminanceForRDL(final RelativeDrivingLevel relativeDrivingLevel)
			throws FunctionException {
		final double candelas = getGammaModel()
				.getLuminanceForRDL(relativeDrivingLevel, getTargetLumMinWithALV(), getGammaModel().getTargetLumMaxWithAlv())
				.getCandelas();

		if (!isColorCalibrationEnabled()) {
			return new LuminanceValue(candelas);
		} else {

			// need to recalculate the rdl to get the best apropriate LuminanceValue (for getLuminaceForRelativeDrivingLevel)
			final double candelasRDL = getAdaptedDisplayResponseFunction().getInterpolationFunction(Rgb.NONE)
					.xValueAt(candelas);

			final LuminanceValue naturalLuminance = getAdaptedDisplayResponseFunction()
					.getLuminaceForRelativeDrivingLevel(candelasRDL);

			final double ax = getTargetLumMax().getX();
			final double bx = naturalLuminance.getX() - ax;

			final double ay = getTargetLumMax().getY();
			final double by = naturalLuminance.getY() - ay;

			// The chromaticity moves from the natural chromaticity at RDL 0 toward the target-max
			// chromaticity. For RDL 10 the natural share is exp(-1000 / 10000) ≈ 0.90, and for RDL
			// 30 it is exp(-2.7) ≈ 0.07.
			final double x = ax + (bx * Math.exp(-(Math.pow(candelasRDL, 3.0)) / 10000.0));
			final double y = ay + (by * Math.exp(-(Math.pow(candelasRDL, 3.0)) / 10000.0));

			return new LuminanceValue(candelas, x, y);
		}
	}

	/**
	 * Returns the {@link GammaModel#getTargetLumMax()} of the {@link #getGammaModel()}.
	 * 
	 * @return the targetLumMax (without ALV) of the {@link #getGammaModel()}
	 */
	protected final LuminanceValue getTargetLumMax() {
		return getGammaModel().getTargetLumMax().clone();
	}

	protected final LuminanceValue getTargetLumMinWithALV() {
		return getTargetLumMin().sum(getGammaModel().getAmbientLightValue());
	}

	protected final boolean isColorCalibrationEnabled() {
		return getGammaModel().isColor();
	}

	/**
	 * Traces the achieved Luminance for the given driving level parameter only if debugging is enabled.
	 * 
	 * @param desiredLuminanceValue
	 *            the desired Luminance of this RDL
	 * @param gctRed
	 *            the red driving level
	 * @param gctGreen
	 *            the green driving level
	 * @param gctBlue
	 *            the blue driving level
	 */
	protected final void traceAchievedLuminance(final LuminanceValue desiredLuminanceValue, final Word gctRed,
			final Word gctGreen, final Word gctBlue) {
		if (LogHelper.isDebugEnabled(this)) {
			final double redRDL = convertWordToRelativeDrivingLevel(gctRed).getValue().doubleValue();
			final double greenRDL = convertWordToRelativeDrivingLevel(gctGreen).getValue().doubleValue();
			final double blueRDL = convertWordToRelativeDrivingLevel(gctBlue).getValue().doubleValue();

			final RGB rgb = new RGB(redRDL, greenRDL, blueRDL);

			try {
				if (getAdaptedDisplayResponseFunction().isColor()) {
					LogHelper.debug(this, "desired: %s - best possible: %s", desiredLuminanceValue,
							getAdaptedDisplayResponseFunction().getLuminanceForRGB(rgb));
				} else {
					// A grey function implies equal levels on all channels, so green stands for
					// all three.
					assert redRDL == greenRDL;
					assert redRDL == blueRDL;
					LogHelper.debug(
							this,
							"desired: %s - best possible: %s",
							desiredLuminanceValue,
							getAdaptedDisplayResponseFunction().getLuminaceForRelativeDrivingLevel(
									greenRDL));
				}
			} catch (final FunctionException e) {
				// The exception is only surfaced when assertions are enabled; otherwise the trace
				// line is skipped.
				assert false : e.getMessage();
			}
		}
	}

	private Collection<LutValues> createPossibleLutEntriesForLuminance(final LuminanceValue desiredLuminanceValue,
			final GctOutputDepth output, final double targetJnd, final double... variations)
			throws FunctionException {
		// ideal RGB for the desired luminance
		RGB rgb = adaptedDisplayResponseFunction.getRGBForLuminance(desiredLuminanceValue);

		// Candidates are only varied for a colored adapted function with variations on. Otherwise
		// there is one candidate, using the same 0.5 offset on every channel, and its luminance
		// difference is zero.
		if (this.useVariations && adaptedDisplayResponseFunction.isColor()) {
			// calculate RDL variations around the ideal rgb rdls

			final List<Set<Integer>> colors = new ArrayList<>(3);

			for (final RelativeDrivingLevel rdl : new RelativeDrivingLevel[] { rgb.getRedRdl(), rgb.getGreenRdl(),
					rgb.getBlueRdl() }) {
				final Set<Integer> drivingLevels = new HashSet<>();

				// The HashSet drops equal driving levels, so duplicate combinations are not scored
				// twice. There are at most 3 × 3 × 3 = 27 candidates for a middle entry and 2 × 2
				// × 2 = 8 for the last one.
				for (final double variation : variations) {
					drivingLevels.add(output.convertToAbsoluteDrivingLevel(rdl, variation));
				}

				colors.add(drivingLevels);
			}

			// calculate luminance and jnd for each color combination

			final Collection<LutValues> values = new LinkedList<>();

			for (final int red : colors.get(0)) {
				for (final int green : colors.get(1)) {
					for (final int blue : colors.get(2)) {
						final LuminanceValue luminanceValue = calculateLuminanceValue(red, green, blue, output);
						// The ambient light value is added before the JND lookup, so the candidate
						// matches the ALV-based bounds.
						final double jnd = gammaModel
								.getJNDIndexForLuminance(luminanceValue.sum(gammaModel.getAmbientLightValue()),
										targetLminWithAlv, targetLmaxWithAlv).getValue().doubleValue();
						values.add(new LutValues(jnd, targetJnd, luminanceValue, desiredLuminanceValue, new int[] { red,
								green, blue }));
					}
				}
			}

			return values;
		} else {
			final double jnd = gammaModel.getJNDIndexForLuminance(desiredLuminanceValue, targetLminWithAlv,
					targetLmaxWithAlv).getValue().doubleValue();

			return Collections.singleton(new LutValues(jnd, targetJnd, desiredLuminanceValue, desiredLuminanceValue,
					new int[] { output.convertToAbsoluteDrivingLevel(rgb.getRedRdl(), 0.5d),
							output.convertToAbsoluteDrivingLevel(rgb.getGreenRdl(), 0.5d),
							output.convertToAbsoluteDrivingLevel(rgb.getBlueRdl(), 0.5d) }));
		}
	}

	private LuminanceValue calculateLuminanceValue(int red, int green, int blue, final GctOutputDepth output)
			throws FunctionException {
		// Absolute levels are turned back into RDLs, because the display function is looked up by
		// RDL.
		final RelativeDrivingLevel redRdl = output.convertToRelativeDrivingLevel(red);
		final RelativeDrivingLevel greenRdl = output.convertToRelativeDrivingLevel(green);
		final RelativeDrivingLevel blueRdl = output.convertToRelativeDrivingLevel(blue);
		return adaptedDisplayResponseFunction.getLuminanceForRGB(new RGB(redRdl.getValue().doubleValue(), greenRdl
				.getValue().doubleValue(), blueRdl.getValue().doubleValue()));
	}

	private void traceAchievedLuminance(final GctOutputDepth output, final int increment, final int offset,
			final int entries, final int[][] gct) {
		final boolean color = gammaModel.isColor();
		// The file name holds a timestamp plus increment, offset and entries, so the files of one
		// run have distinct names.
		final String filename = String.format("%s/%s-achieved-luminance-inc%d-off%d-%d.csv",
				System.getProperty("java.io.tmpdir", "."), new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()),
				increment, offset, entries);

		try (PrintStream csv = new PrintStream(new FileOutputStream(filename), true, "UTF-8")) {
			csv.append("Index,DDL,R,G,B,");
			if (color) {
				csv.append("desired X,actual X,desired Y [cd/sqm],actual Y [cd/sqm],desired Z,actual Z,");
			} else {
				csv.append("desired Y [cd/sqm],actual Y [cd/sqm],");
			}
			csv.append("JNDs").printf("%n");
			double lastJndIndex = 0;

			for (int i = 0; i < entries; i++) {
				final RelativeDrivingLevel rdl = new RelativeDrivingLevel((100.0d * i) / (entries - 1));
				final LuminanceValue desiredLuminance = getDesiredLuminanceForRDL(rdl);

				// The index is clamped to the table end. With 1021 entries, increment 4 and offset
				// 3, i = 255 gives 1023, which becomes 1020.
				int idx = Math.min(gct[0].length - 1, (i * increment) + offset);

				csv.printf("%d,%d,%d,%d,%d,", idx, i, gct[0][idx], gct[1][idx], gct[2][idx]);

				LuminanceValue actualLuminance;
				if (color) {
					actualLuminance = calculateLuminanceValue(gct[0][idx], gct[1][idx], gct[2][idx], output);
				} else {
					// In grey mode all channels carry the same level, so green alone gives the
					// luminance.
					actualLuminance = adaptedDisplayResponseFunction.getLuminaceForRelativeDrivingLevel(output
							.convertToRelativeDrivingLevel(gct[1][idx]).getValue().doubleValue());
				}

				if (color) {
					final BigDecimal[] desiredXYZ = LuminanceValueConverter.toXYZ(desiredLuminance);
					final BigDecimal[] actualXYZ = LuminanceValueConverter.toXYZ(actualLuminance);
					csv.printf("%.3f,%.3f,%.3f,%.3f,%.3f,%.3f,", desiredXYZ[0], actualXYZ[0], desiredXYZ[1],
							actualXYZ[1], desiredXYZ[2], actualXYZ[2]);
				} else {
					csv.printf("%.3f,%.3f,", desiredLuminance.getCandelas(), actualLuminance.getCandelas());
				}
				final double jndIndex = gammaModel.getJNDIndexForLuminance(
						actualLuminance.sum(gammaModel.getAmbientLightValue()), targetLminWithAlv, targetLmaxWithAlv)
						.getValue().doubleValue();

				// The first row has no predecessor, so its JND column stays empty. Later rows show
				// the JND step from the previous row.
				if (i > 0) {
					csv.printf("%.3f", jndIndex - lastJndIndex);
				}

				csv.printf("%n");
				lastJndIndex = jndIndex;
			}

		} catch (IOException | FunctionException e) {
			LogHelper.error(this, e, "Exception occured");
			return;
		}
		LogHelper.info(this, "Achieved luminance values written to %s", filename);
	}
	
	/**
	 * This adapts the function to the target max and ALV, validates it, then checks the RGB ramp
	 * of the validated copy.
	 */
	private DisplayResponseFunction createAdaptedDisplayResponseFunction(
			final DisplayResponseFunction originalDisplayResponseFunction, final GammaModel model) {
		final DisplayResponseFunction adaptedDrf = originalDisplayResponseFunction.createAdaptedDisplayResponseFunction(
				model.getTargetLumMax(), model.getAmbientLightValue(), model.isColor());

		final DisplayResponseFunctionValidator validator = new DisplayResponseFunctionValidator(adaptedDrf);

		final DisplayResponseFunction validatedDrf = validator.getValidatedLuminanceFunction();

		new DisplayResponseFunctionValidator(validatedDrf).verifyRGBRamp();

		return validatedDrf;

	}
}

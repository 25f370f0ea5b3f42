/*
 * Base of the luminance correction algorithms: for each gray level it builds a
 * MeasurementInterpolator over the measured luminance values and passes the interpolated luminance
 * range to the subclass's computeOneLayer, which reports per-pixel parameters to a callback.
 * getCorrectionParameters passes all gray levels with the correction block generator as that
 * callback, while the picture methods pass one level to local min/max or scaling callbacks to
 * render 8-bit previews. Correction factors, interpolators, the maximum pixel value and the
 * parameter-B flag are computed lazily and cached per instance, never cleared.
 */
package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.io.CSVWriter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionMeasuredData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionSetting;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Base class for luminance correction algorithms.
 *
 */
public abstract class AbstractLuminanceCorrection implements Serializable,
        LuminanceCorrection {
    /** Delta for floating point comparisons. */
    public static final double FRITZILON = 1E-7;

    /** Pattern id for luminance corrections. */
    public static final String SEC_CORRECTION_PATTERN = "LuminanceCorrection";

    private static final long serialVersionUID = 1L;

    private final CorrectionBlockGenerator correctionBlockGenerator;
    private final LuminanceCorrectionData correctionData;
    private final boolean useCenterAsReference;

    /**
     * Memo of getCorrectionFactor results per driving level, filled on first request.
     */
    private final Map<ColorValueMonochrome, Double> correctionFactors = new HashMap<ColorValueMonochrome, Double>();

    private Integer maxPixelValue;

    /**
     * One interpolator per driving level, built on first use by getMeasurementInterpolator.
     */
    private final Map<ColorValueMonochrome, MeasurementInterpolator> measurementInterpolators =
            new HashMap<ColorValueMonochrome, MeasurementInterpolator>();

    private Boolean paramBCalculated;

    /**
     * Fixed to COMPUTE_PARAM_A_ONLY, so isParamBCalculated returns false and
     * computeAndValidateCorrectionPictures passes its selector check.
     */
    private final ParamSelector paramSelector = ParamSelector.COMPUTE_PARAM_A_ONLY;

    /**
     * Create an {@link AbstractLuminanceCorrection} instance.
     *
     * @param correctionData
     *            Corrections needed to initialize the luminance correction.
     * @param correctionBlockGenerator
     *            Output generator for correction parameters.
     * @param useCenterAsReference
     *            Set to true, to use the center measurement as reference.
     */
    protected AbstractLuminanceCorrection(LuminanceCorrectionData correctionData,
            CorrectionBlockGenerator correctionBlockGenerator, boolean useCenterAsReference) {
        this.correctionData = correctionData;
        this.correctionBlockGenerator = correctionBlockGenerator;
        this.useCenterAsReference = useCenterAsReference;
    }

    @Override
    public final void addToCsv(CSVWriter writer) {
        // Copying the keys into a TreeSet writes the levels in ascending natural order; each gets
        // a DDL line with its 8-bit value, then its measured data and a blank line.
        for (ColorValueMonochrome ddl : new TreeSet<ColorValueMonochrome>(getCorrectionData()
                .getMeasurementData().keySet())) {
            writer.writeLine("DDL", ddl.toBitDepth(8));
            getCorrectionData().getMeasurementData().get(ddl).addToCsv(writer);
            writer.newLine();
        }
    }

    @Override
    public final byte[] createInterpolatedPictureData(final ColorValueMonochrome drivingLevel)
            throws InvalidMeasurementDataException {
        // Runs the interpolation twice: the first pass only records the minimum and maximum
        // luminance, the second scales each pixel into the byte array.
        final int height = getSetting().getBounds().height;
        final int width = getSetting().getBounds().width;

        MinMaxInterpolationCallback minMaxCallback = new MinMaxInterpolationCallback(getSetting(),
                true);
        final byte[] data = new byte[width * height];

        // The cached interpolator serves both passes and any later call for the same level.
        final MeasurementInterpolator measurementInterpolator = getMeasurementInterpolator(drivingLevel);
        measurementInterpolator.performLuminanceInterpolation(minMaxCallback);
        final double min = minMaxCallback.createMinValue().getLuminanceValue()
                .getCandelas();
        final double max = minMaxCallback.createMaxValue().getLuminanceValue()
                .getCandelas();

        final double range = max - min;

        MeasurementInterpolator.PictureInterpolationCallback callback = new MeasurementInterpolator.PictureInterpolationCallback() {
            @Override
            public void put(int x, int y, double value) {
                // Linear scaling to 0..255 in row-major order: with min 100, max 200 and value 150
                // the byte is 127.
                data[x + y * width] = (byte) ((255 * (value - min)) / range);
            }
        };
        measurementInterpolator.performLuminanceInterpolation(callback);

        return data;
    }

    @Override
    public final byte[] createParameterValuePictureData(ColorValueMonochrome drivingLevel,
            boolean computeAll) throws InvalidMeasurementDataException, ComputationException {
        // This first pass over one layer only gathers the smallest and largest parameter; the
        // subclass then recomputes the layer to scale it between them.
        final double[] minMax = new double[] { Double.MAX_VALUE, Double.MIN_VALUE };

        computeAndValidateOneLayer(new ParameterCalculationCallback() {
            @Override
            public void put(int x, int y, double value, int layer) {
                if (value < minMax[0]) {
                    minMax[0] = value;
                }

                if (value > minMax[1]) {
                    minMax[1] = value;
                }
            }
        }, drivingLevel, computeAll);

        return getCorrectionFactorPictureData(getSetting().getBounds().width, getSetting()
                .getBounds().height, minMax[0], minMax[1], drivingLevel);
    }

    @Override
    public final int getCorrectionOffset() {
        Integer offsetLaDisPro = getSetting().getOffsetLaDisPro();
        // A missing LaDisPro offset in the setting means an offset of 0.
        return offsetLaDisPro == null ? 0 : offsetLaDisPro;
    }

    @Override
    public final byte[][] getCorrectionParameters() throws InvalidMeasurementDataException,
            ComputationException {
        final CorrectionBlockGenerator generator = getCorrectionBlockGenerator();
        // The generator acts as the calculation callback, so every gray level's parameters land in
        // its blocks before they are returned.
        computeAndValidateCorrectionPictures(generator, false);
        return generator.getCorrectionBlocks();
    }

    @Override
    public final SortedSet<ColorValueMonochrome> getGrayLevels() {
        return getCorrectionData().getGrayLevels();
    }

    @Override
    public final Integer getTestpatternDataWidth() {
        return correctionBlockGenerator.getTestpatternDataWidth();
    }

    protected final void computeAndValidateOneLayer(ParameterCalculationCallback calculationCallback,
            ColorValueMonochrome drivingLevel, boolean computeAll)
            throws InvalidMeasurementDataException, ComputationException {
        final MeasurementInterpolator interpolator = getMeasurementInterpolator(drivingLevel);

        // Black skips the measured data checks and passes no response function, with a fixed
        // luminance range of 0.0 to 0.1.
        if (ColorValue.BLACK.equals(drivingLevel)) {
            computeOneLayer(drivingLevel, null, interpolator, 0.0, 0.1, calculationCallback,
                    computeAll);
        } else {
            Verify.notNull("drivingLevel", drivingLevel);
            final LuminanceCorrectionMeasuredData measurementData = getMeasurementData(drivingLevel);
            // Other levels need at least one measured luminance value; the interpolated minimum
            // and maximum over the picture then bound the layer's computation.
            if (measurementData == null || measurementData.getLuminanceValues().isEmpty()) {
                throw new InvalidMeasurementDataException("No measured values in correction data!");
            }

            interpolator.checkMeasuredLuminanceValues();
            final MinMaxValues interpolatedMinMaxValues = interpolator.getMinMaxValuesInPicture();

            final double interpolatedMinLuminance = interpolatedMinMaxValues.getMinValue()
                    .getLuminanceValue().getCandelas();
            final double interpolatedMaxLuminance = interpolatedMinMaxValues.getMaxValue()
                    .getLuminanceValue().getCandelas();

            computeOneLayer(drivingLevel, measurementData.getResponseFunction(),
                    interpolator, interpolatedMinLuminance, interpolatedMaxLuminance,
                    calculationCallback, computeAll);
        }
    }

    protected abstract void computeOneLayer(ColorValueMonochrome drivingLevel,
            DisplayResponseFunction drf, MeasurementInterpolator interpolator,
            double lumMin, double lumMax, ParameterCalculationCallback calculationCallback,
            boolean computeAll) throws ComputationException, InvalidMeasurementDataException;

    protected final CorrectionBlockGenerator getCorrectionBlockGenerator() {
        return correctionBlockGenerator;
    }

    protected final double getCorrectionFactor(ColorValueMonochrome drivingLevel) {
        // Computed once per driving level and then reused from the map.
        final Double cf = correctionFactors.get(drivingLevel);
        if (cf != null) {
            return cf;
        }

        final Double factor = calculateCorrectionFactor(drivingLevel);
        correctionFactors.put(drivingLevel, factor);
        return factor;
    }

    protected abstract byte[] getCorrectionFactorPictureData(int width, int height, double min,
            double max, ColorValueMonochrome drivingLevel)
            throws InvalidMeasurementDataException, ComputationException;

    protected final Integer getMaxPixelValue() {
        if (maxPixelValue == null) {
            int height = getSetting().getBounds().height;
            int width = getSetting().getBounds().width;

            // Chosen by the larger bound: above 3000 gives 1020, above 2048 gives 3060, otherwise
            // 1020; e.g. a 2560 x 2048 area yields 3060.
            if (Math.max(height, width) > 3000) {
                LogHelper.debug(this, "8MP display detected");
                maxPixelValue = 255 * 4;
            } else if (Math.max(height, width) > 2048) {
                LogHelper.debug(this, "5MP display detected");
                maxPixelValue = 255 * 12;
            } else {
                LogHelper.debug(this, "3MP display detected");
                maxPixelValue = 255 * 4;
            }
        }
        return maxPixelValue;
    }

    protected LuminanceCorrectionMeasuredData getMeasurementData(ColorValueMonochrome drivingLevel) {
        return getCorrectionData().getMeasurementData(drivingLevel);
    }

    protected final LuminanceCorrectionSetting getSetting() {
        return getCorrectionData().getSetting();
    }

    protected final boolean isParamBCalculated() {
        // Cached on first call; true only for COMPUTE_PARAM_A_AND_B.
        if (paramBCalculated == null) {
            paramBCalculated = getParamSelector() == ParamSelector.COMPUTE_PARAM_A_AND_B;
        }

        return paramBCalculated;
    }

    /**
     * Derives three candidate limits from the maximum, minimum and reference luminance and the
     * target deviation, a percentage turned into a fraction (5 becomes 0.05).
     */
    private double calculateCorrectionFactor(ColorValueMonochrome drivingLevel) {
        final LuminanceCorrectionMeasuredData measurementData = getMeasurementData(drivingLevel);
        final double maxLum = measurementData.getMaxLuminanceValue().getCandelas();
        final double minLum = measurementData.getMinLuminanceValue().getCandelas();
        final double centerLum = measurementData.getReferenceLuminanceValue().getCandelas();
        final double deviation = getSetting().getTargetDeviation() / 100.0;

        // Each candidate becomes -1 when its divisor is within FRITZILON of zero, and g2 and g3
        // also when the deviation is 1.
        double divisor = maxLum - centerLum - (deviation * (centerLum - minLum));
        double g1;
        if (Math.abs(divisor) < FRITZILON) {
            g1 = -1;
        } else {
            g1 = deviation * minLum / divisor;
        }

        double g2;
        if (Math.abs(deviation - 1) < FRITZILON) {
            g2 = -1;
        } else {
            divisor = centerLum - minLum;
            if (Math.abs(divisor) < FRITZILON) {
                g2 = -1;
            } else {
                g2 = (minLum / (1 - deviation) - minLum) / divisor;
            }
        }

        double g3;
        if (Math.abs(deviation - 1) < FRITZILON) {
            g3 = -1;
        } else {
            divisor = maxLum - minLum;
            if (Math.abs(divisor) < FRITZILON) {
                g3 = -1;
            } else {
                g3 = (minLum * (1 + deviation) / (1 - deviation) - minLum) / divisor;
            }
        }

        // All candidates at or above 1 mean no correction (0) and all at or below 0 mean full
        // correction (100); both return without the 0.5 offset.
        if (g1 >= 1 && g2 >= 1 && g3 >= 1) {
            // no correction needed
            LogHelper.info(this, "No correction needed!");
            return 0;
        } else if (g1 <= 0 && g2 <= 0 && g3 <= 0) {
            // full correction needed
            LogHelper.info(this, "Full correction needed!");
            return 100;
        }

        double factor;
        // Candidates outside (0, 1) are passed over: g2 is taken when g1 is outside, g1 when g2 is
        // outside, and the smaller of the two when both are inside.
        if (g1 >= 1 || g1 <= 0) {
            factor = g2;
        } else if (g2 <= 0 || g2 >= 1) {
            factor = g1;
        } else {
            factor = Math.min(g1, g2);
        }

        // only limits inside (0, 1) restrict the factor
        if (g3 > 0 && g3 < 1) {
            factor = Math.min(factor, g3);
        }

        // Worked example: max 110, min 90, reference 100 and deviation 5 give g1 = g2 = g3 ≈
        // 0.4737, so the result is 52.63 + 0.5 ≈ 53.13.
        double correctionFactor = (1 - factor) * 100 + 0.5;
        LogHelper.info(this, "Correction factor = %s", correctionFactor);
        return correctionFactor;
    }

    private final void computeAndValidateCorrectionPictures(
            ParameterCalculationCallback calculationCallback, boolean computeAll)
            throws InvalidMeasurementDataException, ComputationException {
        // Only A-only computation is accepted; any other selector is rejected before any layer is
        // computed.
        if (getParamSelector() != ParamSelector.COMPUTE_PARAM_A_ONLY) {
            throw new IllegalArgumentException("Invalid param selector: " + getParamSelector());
        }

        // Layers are computed in the order getGrayLevels yields them.
        for (ColorValueMonochrome drivingLevel : getCorrectionData().getGrayLevels()) {
            computeAndValidateOneLayer(calculationCallback, drivingLevel, computeAll);
        }
    }

    private LuminanceCorrectionData getCorrectionData() {
        return correctionData;
    }

    private MeasurementInterpolator getMeasurementInterpolator(ColorValueMonochrome drivingLevel)
            throws InvalidMeasurementDataException {
        MeasurementInterpolator mi = measurementInterpolators.get(drivingLevel);
        if (mi != null) {
            return mi;
        }

        // Each interpolator is built from that level's luminance values, the setting and the
        // useCenterAsReference flag.
        final MeasurementInterpolator interpolator = new MeasurementInterpolator(
                getMeasurementData(drivingLevel).getLuminanceValues(), getSetting(),
                useCenterAsReference);
        measurementInterpolators.put(drivingLevel, interpolator);
        return interpolator;
    }

    private ParamSelector getParamSelector() {
        return paramSelector;
    }
}

/*
 * Luminance correction that turns each interpolated pixel luminance into a factor of at most 1 on
 * the layer's 8-bit driving level. computeOneLayer inverts the display response function at the
 * layer's minimum luminance to get a target driving level and moves it toward the layer's own
 * level by the correction factor. computeOnlyParamA then interpolates between the two per pixel
 * and sends every value to layer 0. getCorrectionFactorPictureData reruns the same computation to
 * render the factors as an 8-bit picture.
 */
package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;

/**
 * Luminance correction for a high resolution display.
 */
public class HiResLuminanceCorrection extends AbstractLuminanceCorrection {
    private static final long serialVersionUID = 1L;

    /**
     * Create a {@link HiResLuminanceCorrection} instance.
     *
     * @param correctionData
     *            Corrections needed to initialize the luminance correction.
     * @param correctionBlocks
     *            Output generator for correction parameters.
     * @param useCenterAsReference
     *            Set to true, to use the center measurement as reference.
     */
    public HiResLuminanceCorrection(LuminanceCorrectionData correctionData,
            CorrectionBlockGenerator correctionBlocks, boolean useCenterAsReference) {
        super(correctionData, correctionBlocks, useCenterAsReference);
    }

    @Override
    protected final void computeOneLayer(ColorValueMonochrome drivingLevel,
            DisplayResponseFunction drf, MeasurementInterpolator interpolator, final double lumMin,
            final double lumMax, ParameterCalculationCallback calculationCallback, boolean computeAll)
            throws ComputationException, InvalidMeasurementDataException {
        final double ddlMin;
        try {
            // The response function's inverse gives a percentage, scaled here to the 8-bit driving
            // level at which the display reaches lumMin.
            double fullDdlMin = drf.getInterpolationFunction(Rgb.NONE).xValueAt(lumMin)
                    / 100 * 255;
            final int ddl = (int) drivingLevel.toBitDepth(8);
            // The correction factor (0 to 100) sets how far to move from the layer's level toward
            // that target: level 200, target 180 and factor 50 give 190.
            ddlMin = (fullDdlMin - ddl) * getCorrectionFactor(drivingLevel) / 100 + ddl;
        } catch (FunctionException e) {
            throw new ComputationException(e);
        }

        computeOnlyParamA(interpolator, lumMin, lumMax, ddlMin, calculationCallback, drivingLevel);
    }

    @Override
    protected final byte[] getCorrectionFactorPictureData(final int width, final int height,
            final double min, final double max, ColorValueMonochrome drivingLevel)
            throws InvalidMeasurementDataException, ComputationException {
        final byte[] pictureData = new byte[width * height];
        final double range = max - min;
        computeAndValidateOneLayer(new ParameterCalculationCallback() {
            @Override
            public void put(int x, int y, double value, int layer) {
                // Scaled with the min and max from the first pass, written row-major into the
                // picture.
                pictureData[x + y * width] = (byte) ((255 * (value - min)) / range);
            }
        }, drivingLevel, false);

        return pictureData;
    }

    private void computeOnlyParamA(MeasurementInterpolator interpolator, final double lumMin,
            final double lumMax, final double ddlTarget,
            final ParameterCalculationCallback callback, ColorValueMonochrome drivingLevel)
            throws InvalidMeasurementDataException, ComputationException {
        double ddlLayer = drivingLevel.toBitDepth(8);
        interpolator.performLuminanceInterpolation(new MeasurementInterpolator.PictureInterpolationCallback() {
            @Override
            public void put(int x, int y, double value) {
                final double luminanceValue;
                // Luminance is clamped to lumMin..lumMax so the percentage stays within 0..1.
                if (value < lumMin) {
                    luminanceValue = lumMin;
                } else if (value > lumMax) {
                    luminanceValue = lumMax;
                } else {
                    luminanceValue = value;
                }

                double percent = (luminanceValue - lumMin) / (lumMax - lumMin);
                // The brightest pixels move fully to the target and the darkest keep the layer
                // level: level 200, target 190, range 100..120 and value 110 give 195 and a factor
                // of 0.975.
                double newDdl = ddlLayer - (percent * (ddlLayer - ddlTarget));
                // A target above the layer level would give more than 1, so the factor is capped
                // at 1.
                double factor = newDdl > ddlLayer ? 1 : newDdl / ddlLayer;

                // all values go to layer 0
                callback.put(x, y, factor, 0);
            }
        });
    }
}

/*
 * Base for correction block generators: it allocates numberOfBlocks zero-filled byte blocks of
 * width*height bytes each and turns fractional correction values into integer parameters that
 * subclasses write into those blocks.
 */
package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.logging.LogHelper;

public abstract class AbstractCorrectionBlockGenerator
        implements LuminanceCorrection.CorrectionBlockGenerator {
    private static final long serialVersionUID = 1L;

    private final int width;
    private final int height;
    private final int maximumParameterValue;
    private final double minParameterPercent;

    private final byte[][] correctionBlocks;

    protected AbstractCorrectionBlockGenerator(int numberOfBlocks, int width, int height) {
        // Defaults to a maximum parameter of 4095 and a lower bound of 0, so values are simply
        // scaled by 4095.
        this(numberOfBlocks, width, height, 4095, (double) 0);
    }

    protected AbstractCorrectionBlockGenerator(int numberOfBlocks, int width, int height,
            int maximumParameterValue, double minParameterPercent) {
        this.width = width;
        this.height = height;
        this.maximumParameterValue = maximumParameterValue;
        this.minParameterPercent = minParameterPercent;
        correctionBlocks = new byte[numberOfBlocks][width * height];
    }

    @Override
    public final byte[][] getCorrectionBlocks() {
        return correctionBlocks;
    }

    /**
     * Values below minParameterPercent give 0 with a warning; others are mapped from
     * minParameterPercent..1 onto 0..maximumParameterValue and truncated, e.g. with bound 0.875
     * and maximum 511, 0.9375 gives 0.5 * 511 = 255.
     */
    protected final int createParameterValue(double percentalValue) {
        assert percentalValue <= maximumParameterValue;
        if (percentalValue < minParameterPercent) {
            LogHelper.warn(
                    this,
                    "Percental value should not be smaller than %s, but was %s, returning %s.",
                    minParameterPercent, percentalValue, 0);
            return 0;
        }
        return (int) ((percentalValue - minParameterPercent) / (1 - minParameterPercent) * maximumParameterValue);
    }

    protected final int getHeight() {
        return height;
    }

    protected final int getWidth() {
        return width;
    }
}

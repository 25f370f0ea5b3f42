/*
 * Maps percentage driving levels onto the integers 0 to 2^bitDepth − 1 and back. The maximum, the
 * level count and the valid-value list all come from the bit depth through
 * getNumberOfDistinctValues.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;

import java.util.List;

/**
 * Output depth defined by a bit depth.
 */
public final class DefaultGctOutputDepth extends GctOutputDepth {

    /**
     * Bit depth.
     */
    private final int bitDepth;

    /**
     * Constructor.
     * @param bitDepth bit depth
     */
    protected DefaultGctOutputDepth(final int bitDepth) {
        this.bitDepth = bitDepth;
    }

    @Override
    public int convertToAbsoluteDrivingLevel(final RelativeDrivingLevel relativeDrivingLevel)
            throws IllegalArgumentException {
        // Scales the percentage by 2^n − 1 and adds 0.5 before truncating, so non-negative results
        // round half up: 8 bits at 50% gives 127.5 + 0.5, which is 128. Nothing clamps input
        // outside 0..100.
        return (int) ((relativeDrivingLevel.getValue().doubleValue() / 100) * (Math.pow(2, getBitDepth()) - 1) + 0.5);
    }

    @Override
    public RelativeDrivingLevel convertToRelativeDrivingLevel(final int absoluteDrivingLevel) {
        // This is the inverse scaling, with no range check: 8 bits and 255 gives 100.
        return new RelativeDrivingLevel((double) absoluteDrivingLevel / (Math.pow(2, getBitDepth()) - 1) * 100);
    }

    /**
     * Get bit depth.
     * @return bit depth
     */
    public int getBitDepth() {
        return bitDepth;
    }

    @Override
    public int getMaxAbsoluteDrivingLevel() {
        return getNumberOfDistinctValues() - 1;
    }

    @Override
    public int getNumberOfDistinctValues() {
        return (int) Math.pow(2, getBitDepth());
    }

    @Override
    public List<Integer> getValidValues() {
        return getValidValues(getNumberOfDistinctValues());
    }

    @Override
    public int convertToAbsoluteDrivingLevel(final RelativeDrivingLevel relativeDrivingLevel, final double offset)
            throws IllegalArgumentException {
        final double max = getMaxAbsoluteDrivingLevel();
        // Truncates without adding 0.5 and clamps into 0..max. An offset of 0.5 reproduces the
        // one-argument rounding for in-range input.
        return (int) Math.max(0.0d, Math.min(max, (relativeDrivingLevel.getValue().doubleValue() * max / 100.0d) + offset));
    }
}

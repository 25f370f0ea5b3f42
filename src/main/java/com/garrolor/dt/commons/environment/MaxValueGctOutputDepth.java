/*
 * Maps percentages onto the integers 0..maxValue and back, with the maximum given directly rather
 * than derived from a bit depth. The maximum absolute level equals maxValue, and the
 * distinct-value count is maxValue + 1, which also sizes the valid-value list.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;

import java.util.List;

/**
 * A GCT output depth with a max value.
 */
public final class MaxValueGctOutputDepth extends GctOutputDepth {

    /**
     * The max value.
     */
    private final int maxValue;

    /**
     * Constructor.
     * @param maxValue max value
     */
    public MaxValueGctOutputDepth(final int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int convertToAbsoluteDrivingLevel(final RelativeDrivingLevel relativeDrivingLevel)
            throws IllegalArgumentException {
        // Rounds half up for non-negative input: maxValue 1020 at 33% gives 336.6 + 0.5, truncated
        // to 337. Percentages outside 0..100 are not clamped.
        return (int) ((relativeDrivingLevel.getValue().doubleValue() * getMaxValue() / 100.0d) + 0.5);
    }

    @Override
    public RelativeDrivingLevel convertToRelativeDrivingLevel(final int absoluteDrivingLevel) {
        // Only 0..maxValue can be converted. Anything else throws instead of yielding a percentage
        // outside 0..100.
        if ((absoluteDrivingLevel < 0) || (absoluteDrivingLevel > getMaxValue())) {
            throw new IllegalArgumentException("can't encode absoluteDrivingLevel " + absoluteDrivingLevel);
        }
        return new RelativeDrivingLevel((double) absoluteDrivingLevel * 100.0d / (double) getMaxValue());
    }

    @Override
    public int getMaxAbsoluteDrivingLevel() {
        return getMaxValue();
    }

    /**
     * @return the max value
     */
    public int getMaxValue() {
        return maxValue;
    }

    @Override
    public int getNumberOfDistinctValues() {
        // The count includes zero, so maxValue 1020 gives 1021 levels.
        return getMaxValue() + 1;
    }

    @Override
    public List<Integer> getValidValues() {
        return getValidValues(getNumberOfDistinctValues());
    }

    @Override
    public int convertToAbsoluteDrivingLevel(final RelativeDrivingLevel relativeDrivingLevel, final double offset)
            throws IllegalArgumentException {
        final double max = getMaxAbsoluteDrivingLevel();
        // Truncates after adding the offset and clamps into 0..maxValue, so the result stays in
        // range even for percentages above 100 or negative offsets.
        return (int) Math.max(0.0d, Math.min(max, (relativeDrivingLevel.getValue().doubleValue() * max / 100.0d)
                + offset));
    }
}

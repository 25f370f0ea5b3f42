package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.quality.luminanceCorrection.math.LuminanceToPointValue;

/**
 * Helper class for transport of the min and max values for a luminance correction.
 *
 */
public class MinMaxValues {

    /** The maximum value. */
    private final LuminanceToPointValue maxValue;

    /** The minimum value. */
    private final LuminanceToPointValue minValue;

    /**
     * Creates a new instance of {@link MinMaxValues} with the given minValue and maxValue inside.
     *
     * @param minValue
     *            the minimum point and it's luminance
     * @param maxValue
     *            the maximum point and it's luminance
     */
    public MinMaxValues(final LuminanceToPointValue minValue, final LuminanceToPointValue maxValue) {
        // The constructor takes the minimum first, while toString prints the maximum first, so
        // callers must follow the parameter order. Both references are stored as given and never
        // replaced.
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * @return the maximum point and it's luminance
     */
    public final LuminanceToPointValue getMaxValue() {
        return this.maxValue;
    }

    /**
     * @return the minimum point and it's luminance
     */
    public final LuminanceToPointValue getMinValue() {
        return this.minValue;
    }

    /**
     * {@inheritDoc}
     *
     * @see Object#toString()
     */
    @Override
    public final String toString() {
        return String.format("MinMaxValues [maxValue=%s, minValue=%s]", this.maxValue, this.minValue); //$NON-NLS-1$
    }
}

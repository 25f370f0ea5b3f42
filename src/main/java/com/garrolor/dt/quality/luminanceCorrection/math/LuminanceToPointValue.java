package com.garrolor.dt.quality.luminanceCorrection.math;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.awt.Point;

/**
 * Helper class for grouping a coordinate and his luminance value.
 *
 */
public class LuminanceToPointValue {

    /** the luminance value. */
    private final LuminanceValue luminanceValue;

    /** the coordinate to whom the value is assigned to. */
    private final Point point;

    /**
     * Constructor.
     *
     * @param point
     *            the coordinate
     *
     * @param luminanceValue
     *            the value
     */
    public LuminanceToPointValue(final Point point, final LuminanceValue luminanceValue) {
        // Both references are stored as given, not copied, so a later change to the Point shows up
        // here.
        this.point = point;
        this.luminanceValue = luminanceValue;
    }

    /**
     * Returns the luminanceValue.
     *
     * @return the luminanceValue
     */
    public final LuminanceValue getLuminanceValue() {
        return this.luminanceValue;
    }

    /**
     * Returns the point.
     *
     * @return the point
     */
    public final Point getPoint() {
        return this.point;
    }
}

package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionSetting;
import com.garrolor.dt.quality.luminanceCorrection.math.LuminanceToPointValue;

import java.awt.Point;

/**
 * Interpolation callback for getting the max and min value of the picture.
 *
 */
public class MinMaxInterpolationCallback implements MeasurementInterpolator.PictureInterpolationCallback {

    /** The width of the picture. */
    private final int width;

    /** The height of the picture. */
    private final int height;

    /** The max luminance value. */
    private double maxLum;

    /** The min luminance value. */
    private double minLum = 9999;

    /** The coordinate of the max luminance. */
    private int maxX;

    /** The coordinate of the max luminance. */
    private int maxY;

    /** The coordinate of the min luminance. */
    private int minX;

    /** The coordinate of the min luminance. */
    private int minY;

    /** The vertical border which should be ignored while finding the min/max value. */
    private final int verticalBorder;

    /** The horizontal border which should be ignored while finding the min/max value. */
    private final int horizontalBorder;

    /**
     * Creates the Callback with the given object.
     * This callback should only be used internally.
     *
     * @param setting
     *            the setting to use
     * @param ignoreBorder
     *            if <code>true</code> the full picture will be checked during min and max calculation. Otherwise the
     *            border up to the first measurement point will be skipped
     *
     * @see #getHorizontalBorder()
     */
    public MinMaxInterpolationCallback(final LuminanceCorrectionSetting setting, final boolean ignoreBorder) {
        this.width = setting.getBounds().width;
        this.height = setting.getBounds().height;
        // The borders come from the first measurement point's x and y. With ignoreBorder true both
        // are 0 and no pixel is skipped.
        this.horizontalBorder = ignoreBorder ? 0 : setting.getMeasurementPoints().get(0).x;
        this.verticalBorder = ignoreBorder ? 0 : setting.getMeasurementPoints().get(0).y;
    }

    /**
     * @return the maximum luminance value from this data in a {@link LuminanceToPointValue} object, cannot be null.
     *
     */
    public final LuminanceToPointValue createMaxValue() {
        // If no value above 0 was put, the result is 0 at (0, 0).
        final LuminanceToPointValue maxValue = new LuminanceToPointValue(new Point(this.maxX, this.maxY), new LuminanceValue(
                this.maxLum));
        return maxValue;
    }

    /**
     * @return the minimum luminance value from this data in a {@link LuminanceToPointValue} object, cannot be null.
     *
     */
    public final LuminanceToPointValue createMinValue() {
        // If no value passed the border checks, or none was below the starting 9999, the result is
        // 9999 at (0, 0).
        final LuminanceToPointValue minValue = new LuminanceToPointValue(new Point(this.minX, this.minY), new LuminanceValue(
                this.minLum));
        return minValue;
    }

    /**
     * Returns the horizontal border which should be ignored while finding the min/max value.
     *
     * @return the horizontal border to ignore.
     *
     * @see #getVerticalBorder()
     */
    public final int getHorizontalBorder() {
        return this.horizontalBorder;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void put(final int x, final int y, final double value) {
        // Only rows from the border through height - border inclusive are kept. Height 100 with a
        // border of 10 keeps y 10 to 90.
        if ((y < getVerticalBorder()) || (y > (getHeight() - getVerticalBorder()))) {
            return;
        }
        if ((x < getHorizontalBorder()) || (x > (getWidth() - getHorizontalBorder()))) {
            return;
        }

        // The comparisons are strict, so on ties the first position seen in row-by-row order is
        // kept.
        if (value < this.minLum) {
            this.minLum = value;
            this.minX = x;
            this.minY = y;
        }
        if (value > this.maxLum) {
            this.maxLum = value;
            this.maxX = x;
            this.maxY = y;
        }
    }

    /**
     * Returns the height.
     *
     * @return the height
     */
    private int getHeight() {
        return this.height;
    }

    /**
     * Returns the vertical border which should be ignored while finding the min/max value.
     *
     * @return the vertical border to ignore.
     *
     * @see #getHorizontalBorder()
     */
    private int getVerticalBorder() {
        return this.verticalBorder;
    }

    /**
     * Returns the width.
     *
     * @return the width
     */
    private int getWidth() {
        return this.width;
    }
}

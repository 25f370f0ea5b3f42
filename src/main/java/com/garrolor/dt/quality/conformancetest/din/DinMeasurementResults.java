/*
 * A plain mutable holder for DIN luminance results: the maximum and minimum, five uniformity
 * points (four corners and the center), and the veil luminance. Every field starts as null. The
 * setters store any value, null included, without checks, so a reader must treat null as not yet
 * measured. The getters return the stored reference itself rather than a copy.
 */
package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

public class DinMeasurementResults {

    /**
     * Highest luminance of the test, kept apart from the uniformity points.
     */
    private LuminanceValue maxLuminance;
    /**
     * Lowest luminance; null until it is set.
     */
    private LuminanceValue minLuminance;
    /**
     * The five uniformity fields are named by screen position, with the center as the fifth point.
     */
    private LuminanceValue uniformityValueBottomLeft;
    private LuminanceValue uniformityValueBottomRight;
    private LuminanceValue uniformityValueCenter;
    private LuminanceValue uniformityValueTopLeft;
    private LuminanceValue uniformityValueTopRight;
    /**
     * Veil luminance, held separately from the maximum and minimum.
     */
    private LuminanceValue veilLuminance;

    /**
     * Returns null until setMaxLuminance has been called with a value.
     */
    public LuminanceValue getMaxLuminance() {
        return maxLuminance;
    }

    public LuminanceValue getMinLuminance() {
        return minLuminance;
    }

    public LuminanceValue getUniformityValueBottomLeft() {
        return uniformityValueBottomLeft;
    }

    public LuminanceValue getUniformityValueBottomRight() {
        return uniformityValueBottomRight;
    }

    public LuminanceValue getUniformityValueCenter() {
        return uniformityValueCenter;
    }

    public LuminanceValue getUniformityValueTopLeft() {
        return uniformityValueTopLeft;
    }

    public LuminanceValue getUniformityValueTopRight() {
        return uniformityValueTopRight;
    }

    /**
     * Returns the stored reference directly, or null if none was set.
     */
    public LuminanceValue getVeilLuminance() {
        return veilLuminance;
    }

    /**
     * No validation is done, so passing null clears the value.
     */
    public void setMaxLuminance(final LuminanceValue maxLuminance) {
        this.maxLuminance = maxLuminance;
    }

    public void setMinLuminance(final LuminanceValue minLuminance) {
        this.minLuminance = minLuminance;
    }

    public void setUniformityValueBottomLeft(final LuminanceValue uniformityValueBottomLeft) {
        this.uniformityValueBottomLeft = uniformityValueBottomLeft;
    }

    public void setUniformityValueBottomRight(final LuminanceValue uniformityValueBottomRight) {
        this.uniformityValueBottomRight = uniformityValueBottomRight;
    }

    public void setUniformityValueCenter(final LuminanceValue uniformityValueCenter) {
        this.uniformityValueCenter = uniformityValueCenter;
    }

    public void setUniformityValueTopLeft(final LuminanceValue uniformityValueTopLeft) {
        this.uniformityValueTopLeft = uniformityValueTopLeft;
    }

    public void setUniformityValueTopRight(final LuminanceValue uniformityValueTopRight) {
        this.uniformityValueTopRight = uniformityValueTopRight;
    }

    /**
     * Overwrites any earlier value; null resets it to not measured.
     */
    public void setVeilLuminance(final LuminanceValue veilLuminance) {
        this.veilLuminance = veilLuminance;
    }
}

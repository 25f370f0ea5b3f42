package com.garrolor.dt.patgen.api;

/**
 * A class representing a setting for a {@link PatternGenerator}.
 */
public class PatternGeneratorSetting {

    /**
     * All fields are final and set once, so an instance never changes and can be shared or used as
     * a hash key.
     */
    private final float blueChannel;
    private final boolean colorInversionEnabled;
    private final boolean flipEnabled;
    private final float greenChannel;
    private final boolean mirrorEnabled;
    private final float redChannel;
    /**
     * Rotation is not normalized: 360 and 0 are unequal, and 360 still counts as a transformation.
     */
    private final int rotateDegrees;

    /**
     * Creates a {@link PatternGeneratorSetting} object.
     */
    public PatternGeneratorSetting() {
        // The defaults are the identity: multipliers 1, no inversion, flip or mirror, and rotation
        // 0. With them isImageTransformationRequired returns false.
        this(1f, 1f, 1f, false, false, false, 0);
    }

    /**
     * Creates a {@link PatternGeneratorSetting} object.
     *
     * @param redChannel
     *            the red color channel multiplier
     * @param greenChannel
     *            the green color channel multiplier
     * @param blueChannel
     *            the blue color channel multiplier
     * @param colorInversionEnabled
     *            indicates whether color inversion is enabled or not
     * @param flipEnabled
     *            indicates whether flip is enabled or not
     * @param mirrorEnabled
     *            indicates whether mirror is enabled or not
     * @param rotateDegrees
     *            the rotate angle in degrees
     */
    public PatternGeneratorSetting(final float redChannel, final float greenChannel, final float blueChannel, final boolean colorInversionEnabled,
            final boolean flipEnabled, final boolean mirrorEnabled, final int rotateDegrees) {
        this.redChannel = redChannel;
        this.greenChannel = greenChannel;
        this.blueChannel = blueChannel;
        this.colorInversionEnabled = colorInversionEnabled;
        this.flipEnabled = flipEnabled;
        this.mirrorEnabled = mirrorEnabled;
        this.rotateDegrees = rotateDegrees;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes means a subclass instance never equals a base instance, even with the
        // same values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PatternGeneratorSetting other = (PatternGeneratorSetting) obj;
        // floatToIntBits makes NaN equal to NaN and tells 0.0f from -0.0f, matching hashCode.
        if (Float.floatToIntBits(this.blueChannel) != Float.floatToIntBits(other.blueChannel)) {
            return false;
        }
        if (this.colorInversionEnabled != other.colorInversionEnabled) {
            return false;
        }
        if (this.flipEnabled != other.flipEnabled) {
            return false;
        }
        if (Float.floatToIntBits(this.greenChannel) != Float.floatToIntBits(other.greenChannel)) {
            return false;
        }
        if (this.mirrorEnabled != other.mirrorEnabled) {
            return false;
        }
        if (Float.floatToIntBits(this.redChannel) != Float.floatToIntBits(other.redChannel)) {
            return false;
        }
        if (this.rotateDegrees != other.rotateDegrees) {
            return false;
        }
        return true;
    }

    /**
     * Gets the blue color channel multiplier.
     *
     * @return the blue color channel multiplier
     */
    public final float getBlueChannel() {
        return this.blueChannel;
    }

    /**
     * Gets the green color channel multiplier.
     *
     * @return the green color channel multiplier
     */
    public final float getGreenChannel() {
        return this.greenChannel;
    }

    /**
     * Gets the red color channel multiplier.
     *
     * @return the red color channel multiplier
     */
    public final float getRedChannel() {
        return this.redChannel;
    }

    /**
     * Gets the rotate angle in degrees.
     *
     * @return the rotate angle in degrees
     */
    public final int getRotateDegrees() {
        return this.rotateDegrees;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(this.blueChannel);
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (this.colorInversionEnabled ? 1231 : 1237);
        result = prime * result + (this.flipEnabled ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(this.greenChannel);
        result = prime * result + (this.mirrorEnabled ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(this.redChannel);
        result = prime * result + this.rotateDegrees;

        return result;
    }

    /**
     * Indicates whether color inversion is enabled or not.
     *
     * @return {@code true} if color inversion is enabled, else {@code false}
     */
    public final boolean isColorInversionEnabled() {
        return this.colorInversionEnabled;
    }

    /**
     * Indicates whether flip is enabled or not.
     *
     * @return {@code true} if flip is enabled, else {@code false}
     */
    public final boolean isFlipEnabled() {
        return this.flipEnabled;
    }

    /**
     * Indicates whether this setting requires an image transformation.
     *
     * @return {@code true} if image transformation is required, else {@code false}
     */
    public final boolean isImageTransformationRequired() {
        // Exact float comparison: a multiplier of 0.999f counts as a change and takes the
        // transformation path.
        return isColorInversionEnabled() || isFlipEnabled() || isMirrorEnabled() || (getBlueChannel() != 1f) || (getGreenChannel() != 1f)
                || (getRedChannel() != 1f) || (getRotateDegrees() != 0);
    }

    /**
     * Indicates whether mirror is enabled or not.
     *
     * @return {@code true} if mirror is enabled, else {@code false}
     */
    public final boolean isMirrorEnabled() {
        return this.mirrorEnabled;
    }
}

package com.garrolor.dt.commons.quality.data.color;

import com.garrolor.dt.commons.color.ColorModelFactory;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.Color;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Stores every gray level at 32 bit precision; the factories scale their input up to 32 bits, and
 * toBitDepth scales it back down.
 */
@Embeddable
public final class ColorValueMonochrome implements ColorValue,
Comparable<ColorValueMonochrome>, Serializable, Externalizable, Cloneable {

    public static final int BIT_DEPTH = 32;
    private static final long MAX_DIGITAL_VALUE = DTMath.maxValueForBitDepth(BIT_DEPTH);
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new monochrome color value with 10 bit precision.
     */
    public static final ColorValueMonochrome createFrom10Bit(long digitalValue) throws IllegalArgumentException {
        return new ColorValueMonochrome(DTMath.convertBitDepth(digitalValue, 10, BIT_DEPTH));
    }

    /**
     * Creates a new monochrome color value with 16 bit precision.
     */
    public static final ColorValueMonochrome createFrom16Bit(long digitalValue) throws IllegalArgumentException {
        return new ColorValueMonochrome(DTMath.convertBitDepth(digitalValue, 16, BIT_DEPTH));
    }

    /**
     * Creates a new monochrome color value with 32 bit precision.
     */
    public static final ColorValueMonochrome createFrom32Bit(long digitalValue) throws IllegalArgumentException {
        return new ColorValueMonochrome(DTMath.convertBitDepth(digitalValue, BIT_DEPTH, BIT_DEPTH));
    }

    /**
     * Creates a new monochrome color value with 8 bit precision.
     */
    public static final ColorValueMonochrome createFrom8Bit(long digitalValue) throws IllegalArgumentException {
        return new ColorValueMonochrome(DTMath.convertBitDepth(digitalValue, 8, BIT_DEPTH));
    }

    /**
     * Creates a new monochrome color value with a RDL (Relative Driving Level) percentage between
     * [0-100]%.
     */
    public static final ColorValueMonochrome createFromPercental(double percentage) throws IllegalArgumentException {
        // RelativeDrivingLevel validates the percentage, which is then mapped onto
        // 0..MAX_DIGITAL_VALUE and rounded to a whole step.
        return new ColorValueMonochrome(DTMath.percentalToAbsoluteValue(0L,
                MAX_DIGITAL_VALUE, new RelativeDrivingLevel(percentage).getValue().doubleValue()).round(0).longValue());
    }

    /**
     * Creates a new monochrome color value with a RDL (Relative Driving Level) in the range between
     * [0-1].
     *
     * @param rdl
     *            The RDL driving value this color value represents. Valid values are between [0-1].
     * @return The monochrome color value.
     */
    public static final ColorValueMonochrome createFromRdl(double rdl) {
        // rdl is not checked here; products outside the valid range are rejected by the
        // constructor, while NaN rounds to 0 and becomes black.
        return new ColorValueMonochrome(Math.round(MAX_DIGITAL_VALUE * rdl));
    }

    /**
     * Creates a new list with the given count of evenly spaced monochrome color values. For the sizes
     * 17, 33, 65, 129 and 256 the values are derived from 8 bit steps, otherwise from percentages.
     *
     * @param size
     *            The length of the list.
     * @return The list with monochrome color values.
     * @throws IllegalArgumentException
     */
    public static final List<ColorValueMonochrome> createList(int size) throws IllegalArgumentException {
        // Size 0 yields an empty list.
        Verify.range("size", 0, 65535, size, IllegalArgumentException.class);
        List<ColorValueMonochrome> values = new ArrayList<>(size);

        for (int i = 0; i < size; ++i) {
            ColorValueMonochrome colorValue;
            // For these sizes the integer step is 256 / (size - 1), so size 17 steps by 16 and
            // size 256 steps by 1.
            switch (size) {
            case 17:
            case 33:
            case 65:
            case 129:
            case 256:
                // The last step can reach 256 (16 * 16 for size 17), so it is clamped to 255.
                colorValue = ColorValueMonochrome
                .createFrom8Bit(Math.min(255, i * (256 / (size -1))));
                break;

            default:
                colorValue = ColorValueMonochrome.createFromPercental(DTMath.absoluteToPercentalValue(0, size - 1, i));
                break;
            }
            values.add(colorValue);
        }
        return values;
    }

    /** The digital value this color value represents within a given color depth. */
    @Transient
    private Long digitalValue;

    /** Only for hibernate use. */
    @Deprecated
    public ColorValueMonochrome() {

    }

    /**
     * ColorValueMonochrome class constructor.
     *
     * @param digitalValue
     *            The digital value this color value represents. Valid values are between [0 -
     *            {@link #MAX_DIGITAL_VALUE}].
     */
    private ColorValueMonochrome(long digitalValue) throws IllegalArgumentException {
        // Every factory value passes this check, so only the setter and readExternal can store a
        // null or out-of-range value.
        Verify.range("digitalValue", 0L, MAX_DIGITAL_VALUE, digitalValue, IllegalArgumentException.class);
        this.digitalValue = digitalValue;
    }

    @Override
    public final ColorValueMonochrome clone() {
        // super.clone() cannot fail because the class implements Cloneable; the copy is shallow,
        // which is enough because Long is immutable.
        try {
            return (ColorValueMonochrome) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    @Override
    public int compareTo(ColorValueMonochrome other) {
        int result;

        // A null digitalValue sorts before any set value.
        if (this.digitalValue == null) {
            if (other.digitalValue == null) {
                result = 0;
            } else {
                result = -1;
            }
        } else {
            if ((other == null) || (other.digitalValue == null)) {
                result = 1;
            } else {
                result = this.digitalValue.compareTo(other.digitalValue);
            }
        }
        return result;
    }

    /** {@inheritDoc} **/
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ColorValueMonochrome other = (ColorValueMonochrome) obj;
        if (digitalValue == null) {
            if (other.digitalValue != null) {
                return false;
            }
        } else if (!digitalValue.equals(other.digitalValue)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the native color of this digital monochrome color value, using the passed
     * {@code outputDepth} as the color depth of the returned {@link Color}.
     *
     * @return The color value.
     */
    @Override
    public final Color getColor(com.garrolor.dt.commons.color.ColorDepth outputDepth) {
        return ColorModelFactory.getColor(digitalValue, BIT_DEPTH, outputDepth);
    }

    /**
     * Getter for the percental value;<br>
     *
     * @return The percental value of this ColorValueMonochrome;
     */
    @Transient
    @Override
    public Double getPercentalValue() {
        // Fails for an instance made by the no-arg constructor whose value was never set.
        Verify.notNull("this.digitalValue", this.digitalValue);
        return DTMath.absoluteToPercentalValue(0, MAX_DIGITAL_VALUE, this.digitalValue);
    }

    /** {@inheritDoc} **/
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((digitalValue == null) ? 0 : digitalValue.hashCode());
        return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads in the same order that writeExternal writes: the version id first, then the boxed
        // value. Deserialization goes through the public no-arg constructor, so the value is set
        // only here.
        ExternalizableWrapper.readAndValidateSerialVersionUID(in, serialVersionUID);
        digitalValue = (Long) in.readObject();
    }

    /**
     * Returns the digital value as it would be represented with a given bit depth.
     *
     * @param bitDepth
     *            The bit depth to use.
     * @return The digital value in the given bit depth.
     */
    public long toBitDepth(int bitDepth) throws IllegalArgumentException {
        return DTMath.convertBitDepth(digitalValue, BIT_DEPTH, bitDepth);
    }

    /**
     * Returns the digital value as RGB color value.
     */
    @SuppressWarnings("boxing")
    public final Long toRGB(int bitDepth) {
        long valueWithGivenBitDepth = this.toBitDepth(bitDepth);
        // Each channel gets a 16 bit slot at shifts 32, 16 and 0. For bitDepth 16, 0xFFFF gives
        // 0xFFFFFFFFFFFF, and the channels stay apart only up to 16 bits.
        return (valueWithGivenBitDepth << 32) | (valueWithGivenBitDepth << 16) | (valueWithGivenBitDepth << 0);
    }

    @Override
    public String toString() {
        // Shows the value reduced to 8 bits, so distinct stored values can print the same.
        return String.format("ColorValueMonochrome[8bitValue=%s]", toBitDepth(8));
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The version id is written first so that readExternal can check it before reading the
        // value.
        ExternalizableWrapper.writeSerialVersionUID(out, serialVersionUID);
        out.writeObject(digitalValue);
    }

    /**
     * Getter for the digital value;<br>
     * @return The digital value;
     */
    protected Long getDigitalValue() {
        return this.digitalValue;
    }

    /** Only for hibernate use. */
    @Deprecated
    protected void setDigitalValue(Long digitalValue) {
        this.digitalValue = digitalValue;
    }

}

/*
 * Computes how far a measured value may lie below or above a reference value. Each direction has
 * its own percentage of the reference, raised to a minimum absolute difference and capped at a
 * maximum. The constructors reject null arguments and store absolute values in six Double fields,
 * and the difference methods combine these with the package's BigDecimal. External serialization
 * writes a version number, then each field as a presence flag and a value, in a fixed order that
 * readExternal mirrors. The protected setters pass values through makeValid before storing them.
 */
package com.garrolor.dt.commons.math;

import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Allows to define a tolerance using a percentage and a maximum as well as a minimum absolute difference of the measured
 * value to the reference value.
 *
 * <p>Example:
 * <blockquote><p>Given is a reference value of 250.0, a <b>percentage of 2%</b>, a <b>minimum</b> tolerance of <b>10.0</b>,
 * and a <b>maximum</b> tolerance of <b>80.0</b>. This will result in an tolerance range of [240.0, 260.0].</p></blockquote>
 * </p>
 * <p>
 * A general "same value" tolerance with a percentage deviation of 2% and minimum of 1.0 may simply be created by
 * <blockquote><pre>new CombinedTolerance(2.0, 1.0);</pre></blockquote>
 * </p>
 *
 */
@Embeddable
public final class CombinedTolerance extends Tolerance implements Externalizable {
    /**
     * This number is also the first item of the external form, and readExternal refuses streams
     * that carry a higher number.
     */
    private static final long serialVersionUID = 1L;

    // ---------------------------------------------------
    // Fields
	private Double allowedNegativeDifferenceMax;
	/**
	 * The constructors always store non-negative values; a field can be null only after the
	 * no-argument constructor, readExternal or a setter given null.
	 */
	private Double allowedNegativeDifferenceMin;
	private Double allowedNegativePercentage;
	private Double allowedPositiveDifferenceMax;
	private Double allowedPositiveDifferenceMin;
	private Double allowedPositivePercentage;
    // ---------------------------------------------------


    // ---------------------------------------------------
    // Construction

    /**
     * Default constructor.
     */
    @Deprecated
    public CombinedTolerance() {
        // Intentionally left blank.
    }

    /**
     * Double.MAX_VALUE as maximum leaves the percentage result bounded only from below: for new
     * CombinedTolerance(2.0, 1.0) and reference 250, 2% gives 5.0, and max(5.0, 1.0) is 5.0.
     */
    public CombinedTolerance(Number allowedPercentage, Number allowedDifferenceMin) {
        this(allowedPercentage, allowedDifferenceMin, Double.MAX_VALUE);
    }

    public CombinedTolerance(Number allowedPercentage, Number allowedDifferenceMin, Number allowedDifferenceMax) {
        // Passes the same three settings for both directions; the six-argument form takes the
        // positive triple first.
        this(allowedPercentage, allowedDifferenceMin, allowedDifferenceMax, allowedPercentage, allowedDifferenceMin, allowedDifferenceMax);
    }

    public CombinedTolerance(
            Number allowedPositivePercentage,
            Number allowedPositiveDifferenceMin,
            Number allowedPositiveDifferenceMax,
            Number allowedNegativePercentage,
            Number allowedNegativeDifferenceMin,
            Number allowedNegativeDifferenceMax) {

        // All six arguments are checked by Verify.notNull before any field is assigned.
        Verify.notNull("allowedPositivePercentage", allowedPositivePercentage);
        Verify.notNull("allowedPositiveDifferenceMin", allowedPositiveDifferenceMin);
        Verify.notNull("allowedPositiveDifferenceMax", allowedPositiveDifferenceMax);
        Verify.notNull("allowedNegativePercentage", allowedNegativePercentage);
        Verify.notNull("allowedNegativeDifferenceMin", allowedNegativeDifferenceMin);
        Verify.notNull("allowedNegativeDifferenceMax", allowedNegativeDifferenceMax);

        // The sign of each argument is dropped, so passing -2.0 as a percentage gives the same
        // tolerance as 2.0; unlike the setters, no makeValid step is applied.
        this.allowedPositiveDifferenceMin = Math.abs(allowedPositiveDifferenceMin.doubleValue());
        this.allowedPositiveDifferenceMax = Math.abs(allowedPositiveDifferenceMax.doubleValue());
        this.allowedPositivePercentage = Math.abs(allowedPositivePercentage.doubleValue());
        this.allowedNegativeDifferenceMin = Math.abs(allowedNegativeDifferenceMin.doubleValue());
        this.allowedNegativeDifferenceMax = Math.abs(allowedNegativeDifferenceMax.doubleValue());
        this.allowedNegativePercentage = Math.abs(allowedNegativePercentage.doubleValue());
    }
    // ---------------------------------------------------


    // ---------------------------------------------------
    // Methods
    @Override public CombinedTolerance clone() {
        // Casts the result of Tolerance.clone to this type so callers need no cast.
        return (CombinedTolerance) super.clone();
    }

	@Override
    @Transient
    public final BigDecimal getAllowedNegativeDifference(Number referenceValue) {
    	BigDecimal reference = BigDecimal.fromNumber(referenceValue);
        // Percentage divided by 100, times the reference, made absolute, raised to the minimum,
        // then capped at the maximum. Example: reference 250, 2%, minimum 10, maximum 80 gives
        // 5.0, which is raised to 10.0; a reference of -250 gives the same result because of abs.
        // Any of the three fields being null makes fromNumber parse the text "null" and fail.
        return reference.multiply(BigDecimal.fromNumber(allowedNegativePercentage).divide(Double.valueOf(100.0)))
                .abs().max(this.allowedNegativeDifferenceMin)
                .min(this.allowedNegativeDifferenceMax);

    }

    public Double getAllowedNegativeDifferenceMax() {
        return allowedNegativeDifferenceMax;
    }

    public Double getAllowedNegativeDifferenceMin() {
        return allowedNegativeDifferenceMin;
    }

    public Double getAllowedNegativePercentage() {
        return allowedNegativePercentage;
    }

	@Override
    @Transient
    public final BigDecimal getAllowedPositiveDifference(Number referenceValue) {
    	BigDecimal reference = BigDecimal.fromNumber(referenceValue);
        // Same steps as the negative side using the positive fields: reference 1000, 2%, minimum
        // 10 and maximum 15 give 20.0, which is capped to 15.0.
        return reference.multiply(BigDecimal.fromNumber(allowedPositivePercentage).divide(Double.valueOf(100.0)))
                .abs().max(allowedPositiveDifferenceMin).min(allowedPositiveDifferenceMax);
    }

    @Column
    public Double getAllowedPositiveDifferenceMax() {
        return allowedPositiveDifferenceMax;
    }

    public Double getAllowedPositiveDifferenceMin() {
        return allowedPositiveDifferenceMin;
    }

    public Double getAllowedPositivePercentage() {
        return allowedPositivePercentage;
    }

    /**
     * <p>Allows to multiply the percentage values by a given factor.</p>
     *
     * @param multiplicand
     * the factor to multiply with.
     *
     * @return a new {@code CombinedTolerance} with multiplied percentage factors.
     */
    public final CombinedTolerance multiplyPercentage(double multiplicand) {
        // Scales only the two percentages and passes the minimum and maximum values through
        // unchanged into a new instance. 2% times 1.5 becomes 3.0%, and because the six-argument
        // constructor takes absolute values, a multiplicand of -1.5 gives 3.0% as well.
        return new CombinedTolerance(
                BigDecimal.fromNumber(this.allowedPositivePercentage).multiply(multiplicand),
                this.allowedPositiveDifferenceMin,
                this.allowedPositiveDifferenceMax,
                BigDecimal.fromNumber(this.allowedNegativePercentage).multiply(multiplicand),
                this.allowedNegativeDifferenceMin,
                this.allowedNegativeDifferenceMax);
    }

    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {

        // Must be read first because writeExternal writes the version before any field.
        long storedSerialVersionUID = in.readLong();
        // Equal or lower stored versions are accepted; only a higher one is rejected.
        if (storedSerialVersionUID > serialVersionUID) {
            throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID
                    + " is not supported.");
        }

        // The order must match writeExternal exactly: negative max, min and percentage, then
        // positive max, min and percentage. The flag is read first, a flag of 0 yields null, and
        // any other flag is followed by a double.
        this.allowedNegativeDifferenceMax = in.readInt() == 0 ? null : in.readDouble();
        this.allowedNegativeDifferenceMin = in.readInt() == 0 ? null : in.readDouble();
        this.allowedNegativePercentage = in.readInt() == 0 ? null : in.readDouble();
        this.allowedPositiveDifferenceMax = in.readInt() == 0 ? null : in.readDouble();
        this.allowedPositiveDifferenceMin = in.readInt() == 0 ? null : in.readDouble();
        this.allowedPositivePercentage = in.readInt() == 0 ? null : in.readDouble();
    }

	/**
	 * Lists percentage, minimum and maximum for each direction, which is not the serialization
	 * order.
	 */
	@Override public String toString() {
        return String.format("CombinedTolerance[allowedNegativePercentage=%s, allowedNegativeDifferenceMin=%s"
                        + ", allowedNegativeDifferenceMax=%s, allowedPositivePercentage=%s"
                        + ", allowedPositiveDifferenceMin=%s, allowedPositiveDifferenceMax=%s]", this.allowedNegativePercentage,
                this.allowedNegativeDifferenceMin, this.allowedNegativeDifferenceMax, this.allowedPositivePercentage,
                this.allowedPositiveDifferenceMin, this.allowedPositiveDifferenceMax);
    }

    /**
     * With all six fields set, the payload is an 8-byte long plus six pairs of a 4-byte flag and
     * an 8-byte double, 80 bytes in total.
     */
    @Override
    public void writeExternal(ObjectOutput out)
            throws IOException {

        // Store serialVersionUID
        out.writeLong(serialVersionUID);

        // A null field writes only the flag 0, so the reader must not expect a double after it.
        if (this.allowedNegativeDifferenceMax == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(this.allowedNegativeDifferenceMax);
        }

        if (this.allowedNegativeDifferenceMin == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(this.allowedNegativeDifferenceMin);
        }

        if (this.allowedNegativePercentage == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(this.allowedNegativePercentage);
        }

        if (this.allowedPositiveDifferenceMax == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(this.allowedPositiveDifferenceMax);
        }

        if (this.allowedPositiveDifferenceMin == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(this.allowedPositiveDifferenceMin);
        }

        if (this.allowedPositivePercentage == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(this.allowedPositivePercentage);
        }
    }
    // ---------------------------------------------------

    /**
     * Prevents {@code Double}s beyond valid range, i.e. {@link Double#POSITIVE_INFINITY positive infinity} and
     * {@link Double#NEGATIVE_INFINITY negative infinity}.
     * <p>
     * Returns: (a) {@code -Double.MAX_VALUE} if {@code value < 0} and infinite or (b) {@code Double.MAX_VALUE} if value > 0 and infinite.
     * </p>
     *
     * @param value the value to make valid
     *
     * @return  a valid {@code value}.
     *
     * @throws NumberFormatException if the transformation cannot be performed, i.e. {@code value} is NaN.
     */
    protected Double makeValid(Double value)     throws NumberFormatException {

        // Null passes through so that a setter can clear a field.
        if (value == null) {
            return null;
        }

        else if (value.isInfinite()) {
            // Negative infinity becomes -Double.MAX_VALUE and positive infinity becomes
            // Double.MAX_VALUE, keeping the sign.
            if (value.compareTo(0.0) < 0) {
                return -Double.MAX_VALUE;
            } else {
                return Double.MAX_VALUE;
            }
        }

        else if (value.isNaN()) {
            // NaN is neither infinite nor null and cannot be mapped to a finite value, so it is
            // refused.
            throw new NumberFormatException("value " + value + " is not a number");
        }

        // Finite values are returned with their sign kept; no absolute value is taken here.
        return value;
    }

    //---------------------------------------------------------------------------
    // Setters
    protected void setAllowedNegativeDifferenceMax(Double allowedNegativeDifferenceMax) {
        // The setters validate through makeValid but keep the sign, unlike the constructors.
        this.allowedNegativeDifferenceMax = makeValid(allowedNegativeDifferenceMax);
    }

    protected void setAllowedNegativeDifferenceMin(Double allowedNegativeDifferenceMin) {
        this.allowedNegativeDifferenceMin = makeValid(allowedNegativeDifferenceMin);
    }

    protected void setAllowedNegativePercentage(Double allowedNegativePercentage) {
        this.allowedNegativePercentage = makeValid(allowedNegativePercentage);
    }

    protected void setAllowedPositiveDifferenceMax(Double allowedPositiveDifferenceMax) {
        this.allowedPositiveDifferenceMax = makeValid(allowedPositiveDifferenceMax);
    }

    protected void setAllowedPositiveDifferenceMin(Double allowedPositiveDifferenceMin) {
        this.allowedPositiveDifferenceMin = makeValid(allowedPositiveDifferenceMin);
    }

    protected void setAllowedPositivePercentage(Double allowedPositivePercentage) {
        this.allowedPositivePercentage = makeValid(allowedPositivePercentage);
    }
    //---------------------------------------------------------------------------

}

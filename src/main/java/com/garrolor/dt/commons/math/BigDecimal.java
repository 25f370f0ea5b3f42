package com.garrolor.dt.commons.math;

import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Extends {@code java.math.BigDecimal} for improved usability.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("NM_SAME_SIMPLE_NAME_AS_SUPERCLASS")
public class BigDecimal extends java.math.BigDecimal {
    public static final BigDecimal HUNDRED = fromNumber(100);
    private static final long serialVersionUID = 1L;

    public BigDecimal(double value) {
        // Going through the double's string form keeps the short decimal, so 0.1 becomes exactly
        // 0.1 instead of its binary expansion. NaN and infinities give non-numeric strings and
        // throw NumberFormatException.
        super(value + "");
    }

    public BigDecimal(String value) {
        super(value);
    }

    // ======================================================================
    // Static factory methods
    public static BigDecimal fromNumber(Number number) {
        // Any Number whose toString is a decimal literal works. Null becomes "null" and throws
        // NumberFormatException.
        return new BigDecimal(number + "");
    }
    // ======================================================================

    // ======================================================================
    // Methods
    @Override
    public final BigDecimal abs() {
        // Superclass results are rewrapped so that chained calls keep returning this subclass and
        // its Number overloads.
        return fromNumber(super.abs());
    }

    @Override public final BigDecimal add(java.math.BigDecimal augend) {
        return new BigDecimal(super.add(fromNumber(augend)) + "");
    }

    /**
     * @param augend
     * @return {@code this + augend}
     *
     * @throws NullPointerException
     * if number is null
     */
    public final BigDecimal add(Number augend) {
        return new BigDecimal(super.add(fromNumber(augend)) + "");
    }

    @Override
    public final int compareTo(java.math.BigDecimal val) {
        return super.compareTo(val);
    }

    /**
     * Compares this {@code BigDecimal} with the specified {@code Number}. Equality does not require that the scale of this {@code BigDecimal}
     * be the same as the scale of the {@code Number}.
     *
     * @param val
     * {@code Number} to which this {@code BigDecimal} is to be compared.
     *
     * @return -1, 0 or 1 as this {@code BigDecimal} is numerically less than, equal to, or greater than {@code val}.
     *
     * @throws NullPointerException
     * if {@code val} is null
     */
    public final int compareTo(Number val) {
        // Comparison ignores scale: 2.0 compared with 2 gives 0.
        return this.compareTo(fromNumber(val));
    }

    /**
     * @param divisor
     * value by which this {@code BigDecimal} is to be divided.
     *
     * @return {@code this / divisor}
     *
     * @throws ArithmeticException
     * if divisor is zero
     */
    public final BigDecimal divide(BigDecimal divisor)
            throws ArithmeticException {

        // Check for division by zero
        if (divisor.signum() == 0) {
            // 0 / 0 is reported separately from x / 0.
            if (this.signum() == 0) {
                throw new ArithmeticException("Division undefined");
            }
            throw new ArithmeticException("Division by zero");
        }

        try {
            // Exact division throws when the quotient does not terminate, for example 1 / 3.
            return new BigDecimal(super.divide(divisor) + "");
        } catch (ArithmeticException e) {
            /* Non-terminating decimal expansion; no exact representable decimal result.
             * Use double division, instead. */
            assert "Non-terminating decimal expansion; no exact representable decimal result.".equals(e.getMessage()) :
                    "Expected to catch an exceptions that indicates a non-terminating decimal expansion!";

            // Falls back to double precision: 1 / 3 gives 0.3333333333333333.
            return new BigDecimal(this.doubleValue() / divisor.doubleValue() + "");
        }
    }

    public final BigDecimal divide(Number divisor)
            throws ArithmeticException {

        return this.divide(BigDecimal.fromNumber(divisor));
    }

    @Override
    public final BigDecimal max(java.math.BigDecimal val) {
        return new BigDecimal(super.max(val) + "");
    }

    public final BigDecimal max(Number val) {
        return new BigDecimal(super.max(fromNumber(val)) + "");
    }

    @Override
    public final BigDecimal min(java.math.BigDecimal val) {
        return new BigDecimal(super.min(val) + "");
    }

    public final BigDecimal min(Number val) {
        return new BigDecimal(super.min(fromNumber(val)) + "");
    }

    @Override
    public final BigDecimal multiply(java.math.BigDecimal multiplicand) {
        return new BigDecimal(super.multiply(multiplicand) + "");
    }

    /**
     * Returns a {@code BigDecimal} whose value is {@code (this * multiplicand)}.
     *
     * @param multiplicand
     * value to be multiplied by this {@code BigDecimal}.
     *
     * @return {@code this * multiplicand}
     *
     * @see java.math.BigDecimal#multiply(java.math.BigDecimal) multiply(java.math.BigDecimal)
     */
    public final BigDecimal multiply(Number multiplicand) {
        return new BigDecimal(super.multiply(fromNumber(multiplicand)) + "");
    }

    @Override
    public final BigDecimal negate() {
        return new BigDecimal(super.negate() + "");
    }

    @Override
    public final BigDecimal pow(int n)
            throws ArithmeticException {

        return new BigDecimal(super.pow(n) + "");
    }

    public final BigDecimal round(int scale) {

        // HALF_UP rounds ties away from zero: 2.345 gives 2.35, and -2.345 gives -2.35.
        return this.round(scale, BigDecimal.ROUND_HALF_UP);
    }

    public final BigDecimal round(int scale, int roundingMode) {

        // The int argument is a scale, not a precision: 123.456 with scale 1 gives 123.5, while
        // round(new MathContext(1)) gives 1E+2.
        return this.setScale(scale, roundingMode);
    }

    @Override
    public final BigDecimal round(MathContext mc) {
        return new BigDecimal(super.round(mc) + "");
    }

    @Override public final BigDecimal setScale(int newScale)
            throws ArithmeticException {

        return fromNumber(super.setScale(newScale));
    }

    @Override public final BigDecimal setScale(int newScale, int roundingMode)
            throws ArithmeticException, IllegalArgumentException {

        return fromNumber(super.setScale(newScale, roundingMode));
    }

    @Override public final BigDecimal setScale(int newScale, RoundingMode roundingMode)
            throws ArithmeticException {

        return fromNumber(super.setScale(newScale, roundingMode));
    }

    /**
     * @return the square root, calculated with double precision
     *
     * @throws ArithmeticException
     * if this {@code BigDecimal} is negative.
     */
    public final BigDecimal sqrt()
            throws ArithmeticException {

        if (Double.isNaN(this.doubleValue()) || this.doubleValue() < 0) {
            throw new ArithmeticException("BigDecimal#sqrt() must only be called for values between "
                    + "0.0 and " + Double.MAX_VALUE + ", but value was " + this.doubleValue() + "!");
        }

        // Calculated with double (floating-point) values, which have much lower precision.
        return new BigDecimal(Math.sqrt(this.doubleValue()) + "");
    }

    @Override public final BigDecimal subtract(java.math.BigDecimal subtrahend) {
        return new BigDecimal(super.subtract(subtrahend) + "");
    }

    /**
     * Returns a {@code BigDecimal} whose value is {@code (this - subtrahend)}, and whose scale is {@code max(this.scale(), subtrahend.scale())}.
     *
     * @param subtrahend
     * value to be subtracted from this {@code BigDecimal}.
     *
     * @return {@code this - subtrahend}
     *
     * @throws NullPointerException
     * if {@code subtrahend} is null
     */
    public final BigDecimal subtract(Number subtrahend) {
        return new BigDecimal(super.subtract(fromNumber(subtrahend)) + "");
    }
    // ======================================================================
}

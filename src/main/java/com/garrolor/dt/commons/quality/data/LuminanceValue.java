package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.text.DecimalFormat;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * <p>
 * <ul>
 * <li>The luminance value is defined in cd/m^2 and represented by a double value.</li>
 * <li>For properties (x,y,candelas) verifications are applied. These verifications may give log properties depending
 * on the current LOG level. But generally one should intend producing valid data!</li>
 * <li>cd/m^2 und cd/sqm (candela per square meter) are used equivalent!</li>
 * </ul>
 * </p>
 */
@Embeddable
public class LuminanceValue implements Serializable, Comparable<LuminanceValue>, Cloneable, Externalizable {

    /** Max. possible value of Candelas={@value} */
    public static final double CANDELAS_MAX_VALUE = 100000.0;
    /** Minimal possible value of Candelas={@value} */
    public static final double CANDELAS_MIN_VALUE = 0.0;
    /** Maximal possible value of the x and y color components. */
    public static final double COLOR_COMPONENT_MAX_VALUE = 0.9999;
    /** Min. possible value of the x and y color components. x and y must be &gt;= 1e-4=0.0001. */
    public static final double COLOR_COMPONENT_MIN_VALUE = 0.0001;

    /** The value which defined an x or a y as invalid. This value must not be included in the range of x or y values. */
    public static final double INVALID_COLOR_COORDINATE_VALUE = 0.0;
    /**
     * <p>
     * Defines the maximal difference of two candela values to be considered two be equal.
     * 
     * @see #valueEquals(Object, double)
     * 
     */
    public static final double MAX_CANDELAS_DIFFERENCE_FOR_VALUE_EQUALS = 0.0001;

    /** Defines the maximal absolute difference for the x and y component to be considered to be equal. */
    public static final double MAX_COLOR_COMPONENT_DIFFERENCE_FOR_VALUE_EQUALS = 0.001;

    /** This is an invalid value (Math.PI/10000) which should be recognized as such. */
    private static final LuminanceValue INVALID_VALUE = new LuminanceValue(0.0003141592653589793);

    /**
     * This is also written as the stream format version by writeExternal; readExternal rejects any
     * larger stored number, so raising it makes readers with the old value refuse new streams.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new invalid LuminanceValue with the magic number Math.PI/10000 data.
     * 
     * @return a copy of the magic value identifying an invalid value
     */
    public static final LuminanceValue createInvalidValue() {
	// A copy is returned so callers using the deprecated setters cannot change the shared
	// INVALID_VALUE, which isValid() compares against.
	return INVALID_VALUE.clone();
    }

    /**
     * Returns the given candelasValue if it is within {@value #CANDELAS_MIN_VALUE} and {@value #CANDELAS_MAX_VALUE}.
     * If the value is too big the maximal Candelas value {@value #CANDELAS_MAX_VALUE} is returned, if too small the
     * minimum {@value #CANDELAS_MIN_VALUE} is returned. The value -1.0 is returned unchanged.
     * 
     * @param candelasValue
     * @return valid candelas value in {@value #CANDELAS_MIN_VALUE} &lt;= candelas &lt;= {@value #CANDELAS_MAX_VALUE}
     */
    public static double getVerifiedCandelas(double candelasValue) {
	// -1.0 must be tested before the range checks, otherwise it would be clamped to 0.0 and the
	// invalid marker lost.
	if (candelasValue == -1.0) {
	    // This is a magic number! If we use this as value we returning -1.0
	    return -1.0;
	}
	final double maxValue = CANDELAS_MAX_VALUE;
	final double minValue = CANDELAS_MIN_VALUE;
	// NaN fails both comparisons and is returned unchanged. Out-of-range input is logged and
	// clamped, never rejected: -3.0 becomes 0.0 and 250000.0 becomes 100000.0.
	if (candelasValue < minValue) {
	    LogHelper.error(LuminanceValue.class, "candelas < 0.0. Returning 0.0 instead.");
	    return minValue;
	}
	if (candelasValue > maxValue) {
	    LogHelper.error(LuminanceValue.class, "candelas > 100000.0. Returning 100000.0 instead.");
	    return maxValue;
	}
	return candelasValue;
    }

    /**
     * Returns a valid value for the x and y color component (&gt;=1e-4 and &lt;=0.9999)
     * 
     * @param colorComponentValue
     * @return
     */
    public static double getVerifiedColorComponent(double colorComponentValue) {
	final double minValue = COLOR_COMPONENT_MIN_VALUE;
	final double maxValue = COLOR_COMPONENT_MAX_VALUE;
	// A 0.0 invalid marker passed here becomes 1e-4 and turns into a real coordinate, so callers
	// must screen for the marker first, as the three-argument constructor does.
	if (colorComponentValue < minValue) {
	    LogHelper.error(LuminanceValue.class, "colorComponentValue < 1.0E-4. Returning 1.0E-4 instead.");
	    return minValue;
	}
	if (colorComponentValue > maxValue) {
	    LogHelper.error(LuminanceValue.class, "colorComponentValue > 0.9999. Returning 0.9999 instead.");
	    return maxValue;
	}
	return colorComponentValue;
    }

    /**
     * Returns true if the given <code>colorComponentValue</code> (x or y)<b> is at least 1e-4 (0.0001) and at most
     * 0.9999</b>.
     * 
     * @param colorComponentValue
     * @return
     */
    public static boolean isColorComponentValid(double colorComponentValue) {
	return colorComponentValue >= COLOR_COMPONENT_MIN_VALUE && colorComponentValue <= COLOR_COMPONENT_MAX_VALUE;
    }

    /**
     * <b>INTERNAL</b>: Used to store the candelas value.
     */
    private double candelas;

    /**
     * <b>INTERNAL</b>: Used to store the x value.
     */
    private double x;

    /**
     * <b>INTERNAL</b>: Used to store the y value.
     */
    private double y;

    /**
     * @deprecated for private use only!
     */
    @Deprecated
    public LuminanceValue() {
	// Externalizable deserialization and JPA embedding both need a public no-arg constructor. All
	// fields start at 0.0, which is a valid 0 cd/sqm value with no chroma.
	super();
    }

    /**
     * Creates a luminance value with only candelas set. For x and y set to {@value #INVALID_COLOR_COORDINATE_VALUE}.
     * 
     * @param candelas
     */
    public LuminanceValue(final double candelas) {
	// x = y = 0.0 marks "no chroma", so isColorValue() is false for this value.
	this(candelas, INVALID_COLOR_COORDINATE_VALUE, INVALID_COLOR_COORDINATE_VALUE);
    }

    /**
     * Creates a luminance value with only candelas and chroma (x and y) set. x and y of the the given chroma object are
     * set accordingly.
     * 
     * @param candelas
     * @param chroma
     */
    public LuminanceValue(double candelas, Chroma chroma) {
	// A null chroma gives a candelas-only value.
	this(candelas, (chroma != null) ? chroma.getX() : INVALID_COLOR_COORDINATE_VALUE,
		(chroma != null) ? chroma.getY() : INVALID_COLOR_COORDINATE_VALUE);
    }

    /**
     * @param candelas
     * @param x
     * @param y
     */
    public LuminanceValue(final double candelas, final double x, final double y) {
	super();
	final double verifiedLuminance = LuminanceValue.getVerifiedCandelas(candelas);
	double verifiedX, verifiedY;
	// If either coordinate is the 0.0 marker, both are stored unclamped. For example, (x=0.0,
	// y=0.5) keeps y=0.5, and isColorValue() is still false. A negative, nonzero x is clamped to
	// 1e-4 instead.
	if (!(x == INVALID_COLOR_COORDINATE_VALUE || y == INVALID_COLOR_COORDINATE_VALUE)) {
	    verifiedX = getVerifiedColorComponent(x);
	    verifiedY = getVerifiedColorComponent(y);
	} else {
	    verifiedX = x;
	    verifiedY = y;
	}
	this.candelas = verifiedLuminance;
	this.x = verifiedX;
	this.y = verifiedY;
    }

    /**
     * @param luminanceValue
     */
    public LuminanceValue(LuminanceValue luminanceValue) {
	// Raw fields are copied without verification, so a stored -1.0 or an out-of-range coordinate
	// carries over unchanged.
	super();
	this.x = luminanceValue.x;
	this.y = luminanceValue.y;
	this.candelas = luminanceValue.candelas;
    }

    /**
     * Sets both chroma coordinates, x and y, to the default values x=0.28 and y=0.305.
     */
    public final void setColorValuesToDefault() {
	// These defaults are written directly and lie inside 1e-4..0.9999, so the value becomes a
	// color value.
	this.x = 0.28;
	this.y = 0.305;
    }

    /**
     * <p>
     * Integrates the <code>ambientLightValue</code> and the <code>adaptionFactor</code> into the current luminance
     * value.
     * </p>
     * 
     * <p>
     * The candelas are multiplied by the <code>adaptionFactor</code>, after the multiplication the
     * <code>ambientLightValue</code> is added to the result.
     * </p>
     * 
     * <p>
     * The <code>ambientLightValue</code> can be null.
     * </p>
     * 
     * @param ambientLightValue
     * @param adaptionFactor
     * @return <code>getCandelas()*adaptionFactor + ambientLightValue</code>
     */
    public final LuminanceValue adapt(final LuminanceValue ambientLightValue, double adaptionFactor) {
	// This value is left unchanged. setCandelas clamps the result, so 60000 cd/sqm with factor 2.0
	// and 0 ambient gives 100000, with an error log.
	final LuminanceValue adaptedValue = this.clone();
	double newCandelasValue = (getCandelas() * adaptionFactor);
	if (ambientLightValue != null) {
	    newCandelasValue = newCandelasValue + ambientLightValue.getCandelas();
	}
	adaptedValue.setCandelas(newCandelasValue);
	return adaptedValue;
    }

    @Override
    public LuminanceValue clone() {
	try {
	    // All fields are primitives, so the shallow copy is independent. The class implements
	    // Cloneable, so the catch is not expected to run.
	    return (LuminanceValue) super.clone();
	} catch (CloneNotSupportedException e) {
	    throw new WrappedRuntimeException(e);
	}
    }

    @Override
    public final int compareTo(final LuminanceValue other) {
	// Ordering uses only candelas, as returned by getCandelas(). Two values that differ only in
	// x,y compare as 0 even though equals() is false. A sorted set would therefore keep just one
	// of them.
	return Double.valueOf(this.getCandelas()).compareTo(other.getCandelas());
    }

    @Override
    public final boolean equals(final Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (!this.getClass().equals(obj.getClass()))
	    return false;
	final LuminanceValue other = (LuminanceValue) obj;
	// Raw bits are compared, so NaN equals NaN, while 0.0 and -0.0 differ. This matches
	// hashCode(). A stored -1.0 differs from the magic invalid value even though getCandelas()
	// reports the same number for both.
	if (Double.doubleToLongBits(this.candelas) != Double.doubleToLongBits(other.candelas)) {
	    return false;
	}
	if (Double.doubleToLongBits(this.x) != Double.doubleToLongBits(other.x)) {
	    return false;
	}
	if (Double.doubleToLongBits(this.y) != Double.doubleToLongBits(other.y)) {
	    return false;
	}
	return true;
    }

    /**
     * Converts this luminance value to a human readable string including chroma (x,y) values. If no valid chroma
     * values are available (1e-4..0.9999) only the candelas part is included.
     * 
     * @return
     */
    public final String format() {
	return format(true);
    }

    public final String format(final boolean includeChromaPart) {
	return format(includeChromaPart, null);
    }

    /**
     * Formats <code>this</code> LuminanceValue to a human readable string.
     * <p>
     * cd/sqm and the x,y values are formatted for human beings with the common decimal places.
     * </p>
     * Hence cd/sqm values below 10 have 2 digits and values above only 1 digit after the comma.
     * 
     * @param includeChromaPart
     * @param newLine
     * @return A user friendly representation of cd/sqm and x,y values divided by newLine, or a space if newLine is
     *         empty
     */
    public final String format(final boolean includeChromaPart, final String newLine) {
	StringBuffer sb = new StringBuffer();
	DecimalFormat cdFormatter;
	// The threshold is tested before rounding, so 9.876 gives "9.88", 12.34 gives "12.3", and
	// 9.996 gives "10.00". DecimalFormat uses the default locale's decimal separator.
	if (getCandelas() < 10) {
	    cdFormatter = new DecimalFormat("0.00");
	} else {
	    cdFormatter = new DecimalFormat("0.0");
	}
	sb.append(cdFormatter.format(this.getCandelas()));
	sb.append("cd/sqm");
	if (includeChromaPart && this.isColorValue()) {
	    DecimalFormat f = new DecimalFormat("0.000");
	    // Null or empty newLine falls back to a single space before the chroma part.
	    if (newLine == null || newLine.length() <= 0) {
		sb.append(" ");
	    } else {
		sb.append(newLine);
	    }
	    sb.append("x=");
	    sb.append(f.format(this.getX()));

	    sb.append(" y=");
	    sb.append(f.format(this.getY()));
	}
	return sb.toString();
    }

    /**
     * @return cd/sqm of this luminance value
     */
    public double getCandelas() {
	// A stored -1.0 is reported as the magic invalid candelas, so callers see one invalid number
	// whichever marker was stored.
	if (this.candelas == -1.0) {
	    return INVALID_VALUE.getCandelas();
	}
	return this.candelas;
    }

    @Transient
    public final double getMaxValidColorComponentValue() {
	return COLOR_COMPONENT_MAX_VALUE;
    }

    @Transient
    public final double getMinValidColorComponentValue() {
	return COLOR_COMPONENT_MIN_VALUE;
    }

    @Transient
    public final double getUDash() {
	// Without valid chroma, 0.0 (the invalid coordinate marker) is returned.
	if (!isColorValue()) {
	    return INVALID_COLOR_COORDINATE_VALUE;
	}
	// u' = 4x / (-2x + 12y + 3). For x=0.28, y=0.305 the denominator is 6.1, so u' = 1.12 / 6.1 ≈
	// 0.1836; getVDash gives 2.745 / 6.1 = 0.45.
	return (4.0 * this.x) / ((-2.0 * this.x) + (12 * this.y) + 3);
    }

    @Transient
    public final double getVDash() {
	if (!isColorValue()) {
	    return INVALID_COLOR_COORDINATE_VALUE;
	}
	return (9.0 * this.y) / ((-2.0 * this.x) + (12 * this.y) + 3);
    }

    /**
     * @return x chrom value, a {@value #INVALID_COLOR_COORDINATE_VALUE} value identifies an invalid x value
     */
    public double getX() {
	return this.x;
    }

    /**
     * @return y chrom value, a {@value #INVALID_COLOR_COORDINATE_VALUE} value identifies an invalid y value
     */
    public double getY() {
	return this.y;
    }

    @Override
    public int hashCode() {
	// Each double is folded the way Double.hashCode does it, over the same raw bits equals()
	// compares, so equal objects hash equally.
	final int prime = 31;
	int result = 1;
	long temp;
	temp = Double.doubleToLongBits(this.candelas);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	temp = Double.doubleToLongBits(this.x);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	temp = Double.doubleToLongBits(this.y);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	return result;
    }

    /**
     * Afterwards isColorValue() is false, and sum/subtract/toXYZ treat this value as
     * candelas-only.
     */
    public final void invalidateColorValues() {
	this.x = INVALID_COLOR_COORDINATE_VALUE;
	this.y = INVALID_COLOR_COORDINATE_VALUE;
    }

    @Transient
    public final boolean isColorValue() {
	// Both coordinates must lie in 1e-4..0.9999, so the 0.0 marker in either one makes this not a
	// color value.
	if (isColorComponentValid(getX()) && isColorComponentValid(getY())) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Identifies an invalid value for this class. A value is considered to be invalid if it is less than 0 or
     * {@code valueEquals(LuminanceValue.INVALID_VALUE, 1e-10)}.
     * 
     * Since cd/m^2 is defined to be greater equal zero the {@link #candelas} value is considered in this implementation
     * only. That means that even if {@link #x} and {@link #y} are valid but {@link #candelas} value is negative
     * {@link #isValid()} returns false as well.
     * 
     * @return valid or not
     */
    @Transient
    public final boolean isValid() {
	// The raw field is used, so a stored -1.0 fails the >= 0 test. INVALID_VALUE has no chroma, so
	// a color value whose candelas match the magic number still counts as valid.
	return candelas >= 0 && !valueEquals(INVALID_VALUE, 1e-10);
    }

    /**
     * Multiplies this luminance value by the multiplicand
     * 
     * @param multiplicand
     * @return a new luminance value build by multiplying this value by the given multiplicand
     * @throws IllegalStateException
     *             if this value is invalid. Use {@link #isValid()} to verify this prior to this call!
     */
    public final LuminanceValue multiply(double multiplicand) throws IllegalStateException {
	// Validity is checked before cloning. The product is clamped to 0..100000 by setCandelas.
	Verify.equals("this.isValid()", Boolean.valueOf(this.isValid()), "TRUE", Boolean.TRUE,
		IllegalStateException.class);

	LuminanceValue result = clone();
	result.setCandelas(getCandelas() * multiplicand);
	return result;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	long storedSerialVersionUID = in.readLong();
	// Equal or older stream versions are accepted. Read order must match writeExternal: version,
	// candelas, x, y.
	if (storedSerialVersionUID > serialVersionUID) {
	    throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID
		    + " is not supported.");
	}
	// The setters re-verify the data: candelas are clamped, and an x outside 1e-4..0.9999 other
	// than 0.0 throws IllegalArgumentException.
	this.setCandelas(in.readDouble());
	this.setX(in.readDouble());
	this.setY(in.readDouble());
    }

    /**
     * Sets the number of candelas. Use {@link #isValid()} to check if the value to be set is valid after calling this
     * method.
     * 
     * @param candelas
     *            number of cd/sqm (equivalent to cd/m^2). The value -1.0 represents an invalid value. The minimum of
     *            all valid values is {@value #CANDELAS_MIN_VALUE}.
     * @deprecated Do not use this simple setter! Use the constructor instead! This class is IMMUTABLE because it plays
     *             the role of Unit of Measurement!
     * @see {@link #LuminanceValue(double)}
     */
    @Deprecated
    public void setCandelas(double candelas) {
	// Clamped to 0..100000; -1.0 is kept as the invalid marker.
	this.candelas = getVerifiedCandelas(candelas);
    }

    /**
     * Sets this luminance value's x value. Use {@link #isValid()} to check if the value to be set is valid after
     * calling this method.
     * 
     * @param x
     *            New value of property x. to be set
     * @deprecated Do not use this simple setter! Use the constructor instead! This class is IMMUTABLE because it plays
     *             the role of Unit of Measurement!
     * @see {@link #LuminanceValue(double, double, double)}
     */
    @Deprecated
    public void setX(double x) throws IllegalArgumentException {
	// 0.0 is accepted as the "no chroma" marker; any other value outside the range throws.
	if (x != INVALID_COLOR_COORDINATE_VALUE) {
	    Verify.range("x", COLOR_COMPONENT_MIN_VALUE, COLOR_COMPONENT_MAX_VALUE, x, IllegalArgumentException.class);
	}
	this.x = x;
    }

    /**
     * Sets this luminance value's y value. Use {@link #isValid()} to check if the value to be set is valid after
     * calling this method.
     * 
     * @param y
     *            New value of property y. to be set
     * @deprecated Do not use this simple setter! Use the constructor instead! This class is IMMUTABLE because it plays
     *             the role of Unit of Measurement!
     * @see {@link #LuminanceValue(double, double, double)}
     */
    @Deprecated
    public void setY(double y) throws IllegalArgumentException {
	if (y != INVALID_COLOR_COORDINATE_VALUE) {
	    Verify.range("y", COLOR_COMPONENT_MIN_VALUE, COLOR_COMPONENT_MAX_VALUE, y, IllegalArgumentException.class);
	}
	this.y = y;
    }

    /**
     * Subtracts the given candelas value and returns the result in a new LuminanceValue object. The color
     * coordinates of this value are kept if it is a color value.
     * 
     * @param candelasValue
     * @return {@code this.sum(-candelasValue);}
     * @throws IllegalStateException
     *             if this LuminanceValue is not valid
     */
    public final LuminanceValue subtract(double candelasValue) {
	// The result is clamped at 0, so 5 cd/sqm minus 8 gives 0 with an error log.
	return this.sum(-candelasValue);
    }

    /**
     * Subtracts this LuminanceValue and the other specified by the <code>lumValue</code> parameter. The following rules
     * apply:
     * <ul>
     * <li>This value as well as the lumValue are checked if they are valid. Only valid values can successfully passed
     * for the processing.</li>
     * <li>If <b>both</b> values are colored (i.e. x,y valid) a correct subtraction in X, Y, Z is done</li>
     * <li>otherwise only the candelas of the values are subtracted and the color coordinates of the colored value (if
     * any) are kept</li>
     * </ul>
     * 
     * @param lumValue
     * @return the resulting LuminanceValue for this<sub>XYZ</sub> - lumValue<sub>XYZ</sub>
     * @throws IllegalStateException
     *             if one of the given values is invalid. Use {@link #isValid()} to verify this prior to this call!
     */
    public final LuminanceValue subtract(LuminanceValue lumValue) {
	Verify.notNull("lumValue", lumValue);
	Verify.equals("this.isValid()", Boolean.valueOf(this.isValid()), "TRUE", Boolean.TRUE,
		IllegalStateException.class);
	Verify.equals("lumValue.isValid()", Boolean.valueOf(lumValue.isValid()), "TRUE", Boolean.TRUE,
		IllegalStateException.class);
	// Only when both values carry chroma is the result built by LuminanceValueConverter from
	// component-wise XYZ differences. This can change x and y.
	if (this.isColorValue() && lumValue.isColorValue()) {
	    final BigDecimal[] thisXYZ = LuminanceValueConverter.toXYZ(this);
	    final BigDecimal[] otherXYZ = LuminanceValueConverter.toXYZ(lumValue);
	    final BigDecimal[] result = new BigDecimal[3];
	    result[0] = thisXYZ[0].subtract(otherXYZ[0]);
	    result[1] = thisXYZ[1].subtract(otherXYZ[1]);
	    result[2] = thisXYZ[2].subtract(otherXYZ[2]);

	    return LuminanceValueConverter.fromXYZ(result);
	}
	// otherwise
	LuminanceValue result = this.sum(-lumValue.getCandelas());
	if (this.isColorValue()) {
	    result.setX(this.getX());
	    result.setY(this.getY());
	} else if (lumValue.isColorValue()) {
	    result.setX(lumValue.getX());
	    result.setY(lumValue.getY());
	}
	// else both are invalid values and x=0, y=0 are just kept as they are.
	return result;
    }

    /**
     * Adds the given candelas value. Returned is a new LuminanceValue with the colour coordinates of this object.
     * 
     * @param candelaValue
     * @return a new LuminanceValue with the resulting (summed) candela values and this objects x and y attributes.
     * @throws IllegalStateException
     *             if this LuminanceValue is not valid
     */
    public final LuminanceValue sum(final double candelaValue) throws IllegalStateException {
	Verify.equals("this.isValid()", Boolean.valueOf(this.isValid()), "TRUE", Boolean.TRUE,
		IllegalStateException.class);
	// Raw candelas are safe here because isValid() already excludes a stored -1.0. The new
	// LuminanceValue clamps the sum to 0..100000.
	final double newCandelas = BigDecimal.fromNumber(this.candelas).add(Double.valueOf(candelaValue))
		.doubleValue();
	// Chroma is kept only if both coordinates are valid. A partial pair such as (0.0, 0.5) is
	// dropped to 0.0/0.0.
	if (this.isColorValue()) {
	    return new LuminanceValue(newCandelas, this.x, this.y);
	}
	return new LuminanceValue(newCandelas);
    }

    /**
     * Adds this LuminanceValue and the other specified by the <code>lumValue</code> parameter. The following rules
     * apply:
     * <ul>
     * <li>This value as well as the lumValue are checked if they are valid.</li>
     * <li>If <b>both</b> values are colored (i.e. x,y valid) a correct addition in X, Y, Z is done</li>
     * <li>otherwise only the candelas of the values are added and the color coordinates of the colored value (if any)
     * are kept</li>
     * </ul>
     * 
     * @param lumValue
     * @return the resulting LuminanceValue for this<sub>XYZ</sub> + lumValue<sub>XYZ</sub>
     * @throws IllegalStateException
     *             if one of the given values is invalid. Use {@link #isValid()} to verify this prior to this call!
     */
    public final LuminanceValue sum(final LuminanceValue lumValue) throws IllegalStateException {
	Verify.notNull("lumValue", lumValue);
	Verify.equals("this.isValid()", Boolean.valueOf(this.isValid()), "TRUE", Boolean.TRUE,
		IllegalStateException.class);
	Verify.equals("lumValue.isValid()", Boolean.valueOf(lumValue.isValid()), "TRUE", Boolean.TRUE,
		IllegalStateException.class);
	if (this.isColorValue() && lumValue.isColorValue()) {
	    final BigDecimal[] thisXYZ = LuminanceValueConverter.toXYZ(this);
	    final BigDecimal[] otherXYZ = LuminanceValueConverter.toXYZ(lumValue);
	    final BigDecimal[] result = new BigDecimal[3];
	    result[0] = thisXYZ[0].add(otherXYZ[0]);
	    result[1] = thisXYZ[1].add(otherXYZ[1]);
	    result[2] = thisXYZ[2].add(otherXYZ[2]);

	    return LuminanceValueConverter.fromXYZ(result);
	}
	// otherwise
	LuminanceValue result = this.sum(lumValue.getCandelas());
	if (this.isColorValue()) {
	    result.setX(this.getX());
	    result.setY(this.getY());
	} else if (lumValue.isColorValue()) {
	    result.setX(lumValue.getX());
	    result.setY(lumValue.getY());
	}
	// else both are invalid values and x=0, y=0 are just kept as they are.
	return result;
    }

    @Override
    public final String toString() {
	String result;
	if (isColorValue()) {
	    // X = x/y·Y and Z = (1−x−y)/y·Y. For x=0.28, y=0.305, Y=100 this gives X ≈ 91.80 and Z ≈
	    // 136.07. The raw candelas field is printed, so a stored -1.0 shows as -1.00.
	    result = String.format(
		    "LuminanceValue[x=%.4f, y=%.4f, Y=%.2fcd/sqm | X=%.2f, Y=%.2fcd/sqm, Z=%.2f]", x, y,
		    candelas, (x / y) * candelas, candelas, ((1.0 - x - y) / y)
			    * candelas);
	} else {
	    result = String.format("LuminanceValue[Y=%.2fcd/sqm]", candelas);
	}
	return result;
    }

    /**
     * @return a double array with index 0:X, 1:Y, 2:Z (which directly corresponds to:
     *         x=double[0]/(double[0]+double[1]+double[2]), y=double[1]
     *         /(double[0]+double[1]+double[2])...)<br/>
     *         All values are valid if and only if x,y is valid, otherwise only the
     *         <code>double[1] = candelas</code> value is set.
     */
    public double[] toXYZ() {
	final double[] valueXYZ = new double[3];
	// For a value without chroma, X and Z stay at the array default of 0.0.
	valueXYZ[1] = candelas;
	if (isColorValue()) {
	    valueXYZ[0] = (x / y) * candelas;
	    valueXYZ[2] = ((1.0 - x - y) / y) * candelas;
	}
	return valueXYZ;
    }

    /**
     * Tests the two LuminanceValues for value equality compared to the
     * {@link #MAX_CANDELAS_DIFFERENCE_FOR_VALUE_EQUALS} defined for this class. The color component (x,y) data are
     * compared if this value is a color value; then the other value must be a color value as well and its x,y must
     * (approximately) match.
     * <p>
     * Null values are allowed as given <code>obj</code> in any cases. The value equality of two Luminance values can be
     * checked with one line:
     * 
     * <pre>
     * <code>
     * LuminanceValue valA;
     * LuminanceValue valB;
     * if (valA.valueEquals(valB)) {
     * 	// values are considered to be equivalent
     * } else {
     * 	// values not considered to be equivalent
     * }
     * </code>
     * </pre>
     * 
     * </p>
     * 
     * @param obj
     *            An instance of an object to get compared by <i>value</i>.
     * @return True if the value is considered to be equivalent to this instance. If <code>this == obj</code> both
     *         values are (always and consistently) considered to be equal.
     */
    public final boolean valueEquals(final Object obj) {
	return valueEquals(obj, MAX_CANDELAS_DIFFERENCE_FOR_VALUE_EQUALS);
    }

    /**
     * Provides {@link #valueEquals(Object, double, boolean)} with the color components being compared.
     * 
     * @param obj
     *            Other instance to be compared.
     * @param maxCandelaDiff
     *            The absolute maximum value difference to be considered to be equal.
     * @return True if both values are considered to be equal by value. (Same logic as {@link #valueEquals(Object)}.
     */
    public final boolean valueEquals(final Object obj, final double maxCandelaDiff) {
	return valueEquals(obj, maxCandelaDiff, false);
    }

    /**
     * Tests the two LuminanceValues for value equality. They are considered to be equal if:
     * <ul>
     * <li><code>this == obj</code> <b>same</b> instances, or</li>
     * <li>both are of the same class and the <code>candelas</code> values either have an <i>absolute</i> difference
     * smaller than <code>valEquDelta</code> or a <i>percentual</i> difference of at most 0.5, and</li>
     * <li>if {@link #isColorValue()}: <code>obj</code> is a color value as well and the <i>absolute</i> differences of
     * the <code>x</code> and <code>y</code> components are smaller than
     * {@link #MAX_COLOR_COMPONENT_DIFFERENCE_FOR_VALUE_EQUALS}</li>
     * </ul>
     * 
     * @param obj
     *            The other object
     * @param valEquDelta
     *            the delta (difference) being the maximum discrepancy in the <code>candelas</code> of the
     *            <code>this</code> object and the <code>obj</code> object.
     * @param onlyCompareCandelas
     *            if <code>true</code> only the candelas values are compared and the color components are ignored.
     * @return true if <code>this</code> and <code>obj</code> have equal values within the given conditions.
     */
    public final boolean valueEquals(final Object obj, final double valEquDelta, final boolean onlyCompareCandelas) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (!this.getClass().equals(obj.getClass()))
	    return false;
	final LuminanceValue other = (LuminanceValue) obj;

	// Either test is enough: a pair within valEquDelta matches without the second check, and a
	// pair outside it can still match through DTMath's percentual check.
	if (!DTMath.isAbsDifferenceSmallerThan(this.getCandelas(), other.getCandelas(), valEquDelta)) {
	    if (!DTMath.isPercentalDifferenceSmallerOrEqualThan(this.getCandelas(), other.getCandelas(), 0.5)) {
		return false;
	    }
	}
	if (onlyCompareCandelas) {
	    return true;
	}
	// if this is a color value the other one must be one as well
	if (this.isColorValue()) {
	    if (!other.isColorValue()) {
		return false;
	    }
	} else {
	    // we don't care about the other values..
	    return true;
	}
	// Both are color values here
	if (!DTMath.isAbsDifferenceSmallerThan(this.getX(), other.getX(), MAX_COLOR_COMPONENT_DIFFERENCE_FOR_VALUE_EQUALS)) {
	    return false;
	}
	if (!DTMath.isAbsDifferenceSmallerThan(this.getY(), other.getY(), MAX_COLOR_COMPONENT_DIFFERENCE_FOR_VALUE_EQUALS)) {
	    return false;
	}
	return true;
    }

    /**
     * Verifies if <code>this</code> value is a color value.
     * 
     * @throws VerifierException
     */
    public final void verifyIsColorValue() throws VerifierException {
	if (!this.isColorValue()) {
	    // The message embeds this value via toString().
	    throw ExceptionFactory.createException(VerifierException.class, "%s is expected to be a color vallue!", this);
	}
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
	// The version goes first so readExternal can reject streams from a newer format.
	out.writeLong(serialVersionUID);
	// getCandelas() is written, so a stored -1.0 is written as the magic invalid number and is
	// read back as that number, not as -1.0.
	out.writeDouble(this.getCandelas());
	out.writeDouble(this.getX());
	out.writeDouble(this.getY());
    }

}

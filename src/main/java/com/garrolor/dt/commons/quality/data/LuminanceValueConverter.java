package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.math.Matrix;

import java.util.Arrays;

/**
 * Tool to convert luminance values regarding their XYZ or RGB value.
 */
public class LuminanceValueConverter implements Cloneable {

	/**
	 * Create the XYZ matrix for three {@link LuminanceValue}s.
	 * 
	 * @param redValue
	 *            red {@link LuminanceValue}
	 * @param greenValue
	 *            green {@link LuminanceValue}
	 * @param blueValue
	 *            blue {@link LuminanceValue}
	 * @return a XYZ {@link Matrix}
	 * @throws NullPointerException
	 *             if at least one of the {@link LuminanceValue}s is
	 *             <code>null</code>
	 * @throws IllegalArgumentException
	 *             if at least one of the {@link LuminanceValue}s isn't a color
	 *             value
	 */
	public static Matrix createXYZMatrix(final LuminanceValue redValue, final LuminanceValue greenValue,
			final LuminanceValue blueValue) {
		verifyIsColorValue(redValue, "redValue");
		verifyIsColorValue(greenValue, "greenValue");
		verifyIsColorValue(blueValue, "blueValue");

		final BigDecimal[] redXYZ = toXYZ(redValue);
		final BigDecimal[] greenXYZ = toXYZ(greenValue);
		final BigDecimal[] blueXYZ = toXYZ(blueValue);

		// Each primary's XYZ becomes one column, so this matrix times an (R, G, B) column gives
		// XYZ. getRedValue, getGreenValue and getBlueValue read columns 0, 1 and 2 back.
		final Matrix matrixXYZ = new Matrix(new BigDecimal[][] {
				{ redXYZ[0], greenXYZ[0], blueXYZ[0] },
				{ redXYZ[1], greenXYZ[1], blueXYZ[1] },
				{ redXYZ[2], greenXYZ[2], blueXYZ[2] } });

		return matrixXYZ;
	}

	/**
	 * Create a {@link LuminanceValue} from the XYZ values
	 * 
	 * @param valueXYZ
	 *            XYZ values
	 * @return the {@link LuminanceValue} value from XYZ
	 * @throws NullPointerException
	 *             if XYZ values are <code>null</code>
	 */
	public static final LuminanceValue fromXYZ(final BigDecimal[] valueXYZ) {
		// Chromaticity is x = X / (X + Y + Z) and y = Y / (X + Y + Z), and Y is kept as the
		// luminance. Example: X 0.95, Y 1.0, Z 1.09 give a sum of 3.04, so x ≈ 0.3125 and y ≈
		// 0.3289.
		final BigDecimal sum = valueXYZ[0].add(valueXYZ[1]).add(valueXYZ[2]);
		final double x = valueXYZ[0].divide(sum).doubleValue();
		final double y = valueXYZ[1].divide(sum).doubleValue();
		return new LuminanceValue(valueXYZ[1].doubleValue(), x, y);
	}

	/**
	 * Create a {@link LuminanceValue} from the XYZ values
	 * 
	 * @param numberX
	 *            X
	 * @param numberY
	 *            Y
	 * @param numberZ
	 *            Z
	 * @return the {@link LuminanceValue} from the XYZ values <code>X, Y, Z</code>
	 */
	public static final LuminanceValue fromXYZ(final double numberX, final double numberY, final double numberZ) {
		// With double arithmetic, an all-zero input gives 0 / 0, so x and y become NaN rather than
		// an exception.
		final double sum = numberX + numberY + numberZ;
		final double x = numberX / sum;
		final double y = numberY / sum;
		return new LuminanceValue(numberY, x, y);
	}

	/**
	 * Create a {@link LuminanceValue} from the XYZ values
	 * 
	 * @param valueXYZ
	 *            XYZ values
	 * @return the {@link LuminanceValue} value from XYZ
	 * @throws NullPointerException
	 *             if XYZ values are <code>null</code>
	 */
	public static final LuminanceValue fromXYZ(final double[] valueXYZ) {
		// Same formula as the other overloads. The array needs at least three elements, or an
		// ArrayIndexOutOfBoundsException is thrown.
		final double sum = valueXYZ[0] + valueXYZ[1] + valueXYZ[2];
		final double x = valueXYZ[0] / sum;
		final double y = valueXYZ[1] / sum;
		return new LuminanceValue(valueXYZ[1], x, y);
	}

	/***
	 * Create a {@link LuminanceValue} from the XYZ values
	 * 
	 * @param X
	 *            X value
	 * @param Y
	 *            Y value
	 * @param Z
	 *            Z value
	 * @return the {@link LuminanceValue} from the XYZ values <code>X, Y, Z</code>
	 */
	public static final LuminanceValue fromXYZ(final Number X, final Number Y, final Number Z) {

		final BigDecimal sum = BigDecimal.fromNumber(X).add(Y).add(Z);
		final double x = BigDecimal.fromNumber(X).divide(sum).doubleValue();
		final double y = BigDecimal.fromNumber(Y).divide(sum).doubleValue();
		return new LuminanceValue(Y.doubleValue(), x, y);
	}

	/**
	 * Convert the given {@link LuminanceValue} to its corresponding 1x3 column
	 * matrix XYZ
	 * 
	 * @param luminanceValue
	 *            {@link LuminanceValue}
	 * @return the corresponding XYZ matrix
	 * @throws NullPointerException
	 *             if luminanceValue is <code>null</code>
	 * @throws IllegalArgumentException
	 *             if luminanceValue isn't a color value
	 */
	public static BigDecimal[] toXYZ(final LuminanceValue luminanceValue) throws IllegalArgumentException {
		verifyIsColorValue(luminanceValue, "luminanceValue");

		final BigDecimal[] valueXYZ = new BigDecimal[3];

		final BigDecimal x = BigDecimal.fromNumber(luminanceValue.getX());
		final BigDecimal y = BigDecimal.fromNumber(luminanceValue.getY());
		final BigDecimal lum = BigDecimal.fromNumber(luminanceValue.getCandelas());

		// This is the inverse of fromXYZ: X = x / y * Y and Z = (1 - x - y) / y * Y, so y must not
		// be zero. Example: x 0.3127, y 0.3290, Y 100 give X ≈ 95.05 and Z ≈ 108.91.
		valueXYZ[0] = x.divide(y).multiply(lum);
		valueXYZ[1] = lum;
		valueXYZ[2] = BigDecimal.fromNumber(1.0d).subtract(x).subtract(y).divide(y).multiply(lum);

		return valueXYZ;
	}

	/**
	 * Convert the given {@link LuminanceValue} to its corresponding 1x3 column
	 * matrix XYZ
	 * 
	 * @param luminanceValue
	 *            {@link LuminanceValue}
	 * @return the corresponding XYZ matrix
	 * @throws NullPointerException
	 *             if luminanceValue is <code>null</code>
	 * @throws IllegalArgumentException
	 *             if luminanceValue isn't a color value
	 */
	public static double[] toXYZ_d(final LuminanceValue luminanceValue) {
		verifyIsColorValue(luminanceValue, "luminanceValue");

		final double[] valueXYZ = new double[3];

		final double x = luminanceValue.getX();
		final double y = luminanceValue.getY();
		final double lum = luminanceValue.getCandelas();

		// In double arithmetic, y of zero yields infinite or NaN components instead of an
		// exception.
		valueXYZ[0] = x / y * lum;
		valueXYZ[1] = lum;
		valueXYZ[2] = (1.0d - x - y) / y * lum;

		return valueXYZ;
	}

	/**
	 * verify if the given value is a color value
	 * 
	 * @param luminanceValue
	 *            the value to be verified
	 * @param parameterName
	 *            the parameter name used for the exception, if value isn't a
	 *            color value
	 * @throws IllegalArgumentException
	 *             if value isn't a color value
	 */
	protected static void verifyIsColorValue(final LuminanceValue luminanceValue, final String parameterName)
			throws IllegalArgumentException {
		// A null luminanceValue throws NullPointerException here, before any conversion.
		if (!luminanceValue.isColorValue()) {
			throw ExceptionFactory.createException(IllegalArgumentException.class,
					"Parameter %s must be a color value!", parameterName);
		}
	}

	private final Matrix matrixRGB;

	private final Matrix matrixXYZ;

	/**
	 * Create a new {@link LuminanceValueConverter} based on the various
	 * {@link LuminanceValue}s.
	 * 
	 * @param redValue
	 *            red {@link LuminanceValue}
	 * @param greenValue
	 *            green {@link LuminanceValue}
	 * @param blueValue
	 *            blue {@link LuminanceValue}
	 * @throws NullPointerException
	 *             if at least on of the given {@link LuminanceValue}s is
	 *             <code>null</code>
	 */
	public LuminanceValueConverter(final LuminanceValue redValue, final LuminanceValue greenValue,
			final LuminanceValue blueValue) {
		// This delegates to the matrix constructor, so both paths compute the inverse the same
		// way.
		this(createXYZMatrix(redValue, greenValue, blueValue));
	}

	/**
	 * Create a new {@link LuminanceValueConverter} based on the {@link Matrix}
	 * <code>matrixXYZ</code>.
	 * 
	 * @param matrixXYZ
	 *            XYZ {@link Matrix}
	 * @throws IllegalArgumentException
	 *             if matrixXYZ is <code>null</code> or have the wrong dimensions
	 */
	public LuminanceValueConverter(final Matrix matrixXYZ) {
		if (matrixXYZ == null) {
			throw new IllegalArgumentException("matrixXYZ must not be null");
		}
		if ((matrixXYZ.getColumnCount() != 3) || (matrixXYZ.getRowCount() != 3)) {
			throw new IllegalArgumentException("matrixXYZ must be a 3x3 matrix");
		}
		this.matrixXYZ = matrixXYZ;
		// The inverse is computed once here and maps XYZ back to RGB in toRGB.
		this.matrixRGB = this.matrixXYZ.invers();
	}

	/**
	 * Calculate the actual color component by the measured values
	 * 
	 * @param measuredColor
	 *            measured color
	 * @param measuredComplementaryColor
	 *            the measuredComplementaryColor
	 * @param measuredBlack
	 *            measured black
	 * @param measuredWhite
	 *            measured white
	 * @return the calculated color component
	 */
	public static LuminanceValue calculateColorComponent(final LuminanceValue measuredColor,
			final LuminanceValue measuredComplementaryColor, final LuminanceValue measuredBlack,
			final LuminanceValue measuredWhite) {
		// If every measurement is its channels plus the black offset, then color + white - black -
		// complementary cancels to twice the color component, hence the factor 0.5.
		return measuredColor.sum(measuredWhite).subtract(measuredBlack).subtract(measuredComplementaryColor)
				.multiply(0.5d);
	}

	@Override
	public final LuminanceValueConverter clone() {
		// The copy is rebuilt from each column's chromaticity and luminance rather than by copying
		// the matrix.
		return new LuminanceValueConverter(this.getRedValue(), this.getGreenValue(), this.getBlueValue());
	}

	/**
	 * Convert the RGB values (expressed in BigDecimal) to XYZ values.
	 * 
	 * @param valueRGB
	 *            RGB values
	 * @return the corresponding XYZ values
	 */
	public final BigDecimal[] convertRGBtoXYZ(final BigDecimal[] valueRGB) {
		// valueRGB is ordered red, green, blue to match the matrix columns.
		final BigDecimal[] valueXYZ = this.matrixXYZ.multiply(valueRGB);
		return valueXYZ;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison keeps equals symmetric with any subclass.
		if (!this.getClass().equals(obj.getClass())) {
			return false;
		}
		final LuminanceValueConverter other = (LuminanceValueConverter) obj;
		if (this.matrixRGB == null) {
			if (other.matrixRGB != null) {
				return false;
			}
		} else if (!this.matrixRGB.equals(other.matrixRGB)) {
			return false;
		}
		if (this.matrixXYZ == null) {
			if (other.matrixXYZ != null) {
				return false;
			}
		} else if (!this.matrixXYZ.equals(other.matrixXYZ)) {
			return false;
		}
		return true;
	}

	/**
	 * Create a {@link LuminanceValue} from the RGB values
	 * 
	 * @param valueRGB
	 *            RGB values
	 * @return the {@link LuminanceValue} form corresponding XYZ for the given RGB
	 *         values
	 */
	public final LuminanceValue fromRGB(final BigDecimal[] valueRGB) {
		final BigDecimal[] valueXYZ = this.matrixXYZ.multiply(valueRGB);
		return fromXYZ(valueXYZ);
	}

	/**
	 * Return last column of the XYZ {@link Matrix} as {@link LuminanceValue}
	 * representing the blue component.
	 * 
	 * @return the blue component as {@link LuminanceValue}
	 */
	public final LuminanceValue getBlueValue() {
		return fromXYZ(this.matrixXYZ.getColumn(2));
	}

	/**
	 * Return second column of the XYZ {@link Matrix} as {@link LuminanceValue}
	 * representing the green component.
	 * 
	 * @return the green component as {@link LuminanceValue}
	 */
	public final LuminanceValue getGreenValue() {
		return fromXYZ(this.matrixXYZ.getColumn(1));
	}

	/**
	 *
	 * Calculate the reduction factor of the maximum luminance
	 *
	 * <p>
	 * In case of high x and y values the maximum value is limited by one channel.
	 * <p>
	 * This method will calculate the reduction factor that will downsize the max
	 * luminance with another x and y value, to retain all channels.
	 *
	 * <p>
	 * The method will do the follow steps: <li>Create a {@link LuminanceValue}
	 * with the candelas of {@code actualLuminanceValue} and the given x and y and
	 * convert it to a RGB array. <li>Convert the {@code actualLuminanceValue} to
	 * an RGB array. <li>Divide each channel of the first array by the same channel
	 * of the second array; practically equal channels give one. <li>Get the max
	 * value of the quotients. <li>Multiply the RGB array from step one with the
	 * max value. <li>Convert these new values to a {@link LuminanceValue} and
	 * return the division of the candelas of {@code actualLuminanceValue} by the
	 * candelas of this {@link LuminanceValue} as a {@link BigDecimal}.
	 *
	 * @param actualLuminanceValue maximum {@link LuminanceValue}. Can be a
	 *                             weighted value.
	 * @param x                    target x value
	 * @param y                    target y value
	 * @return the reduction factor from the maximum luminance
	 */
	public final BigDecimal getLuminanceReductionFactor(final LuminanceValue actualLuminanceValue, final double x,
			final double y) {

		// The same luminance at the target chromaticity is converted to RGB and compared channel
		// by channel with the actual value.
		final BigDecimal[] changedRGB = this
				.toRGB(new LuminanceValue(actualLuminanceValue.getCandelas(), x, y));
		final BigDecimal[] actualRGB = this.toRGB(actualLuminanceValue);

		final BigDecimal[] quotient = new BigDecimal[changedRGB.length];

		for (int i = 0; i < changedRGB.length; i++) {
			// The 1e-15 tolerance treats rounding noise as equality.
			if (changedRGB[i].subtract(actualRGB[i]).abs().doubleValue() < 1.0e-15) {
				// practically equal channels give a quotient of one,
				// which also avoids dividing zero by zero
				quotient[i] = BigDecimal.fromNumber(1.0d);
			} else {
				quotient[i] = changedRGB[i].divide(actualRGB[i]);
			}
		}

		// The largest per-channel quotient decides the scaling.
		final BigDecimal maxQuotient = DTMath.max(Arrays.asList(quotient));

		final BigDecimal[] adaptedRGB = new BigDecimal[changedRGB.length];
		for (int i = 0; i < changedRGB.length; i++) {
			// XYZ is linear in RGB, so scaling every channel by maxQuotient scales the resulting
			// candelas by the same amount.
			adaptedRGB[i] = changedRGB[i].multiply(maxQuotient);
		}

		final LuminanceValue adaptedLuminanceValue = this.fromRGB(adaptedRGB);

		// Example: quotients 0.8, 1.2 and 1.0 give a max of 1.2, so the adapted candelas are 1.2
		// times the actual value and the factor is about 0.833.
		return BigDecimal.fromNumber(actualLuminanceValue.getCandelas())
				.divide(Double.valueOf(adaptedLuminanceValue.getCandelas()));
	}

	/**
	 * Return a clone of the XYZ {@link Matrix}
	 * 
	 * @return a clone of the underlying XYZ {@link Matrix}
	 */
	public final Matrix getMatrixXYZ() {
		return this.matrixXYZ.clone();
	}

	/**
	 * Return first column of the XYZ {@link Matrix} as {@link LuminanceValue}
	 * representing the red component.
	 * 
	 * @return the red component as {@link LuminanceValue}
	 */
	public final LuminanceValue getRedValue() {
		return fromXYZ(this.matrixXYZ.getColumn(0));
	}

	/**
	 * Sum the different parts of the XYZ {@link Matrix} to calculate the white
	 * value.
	 * 
	 * @return a {@link LuminanceValue} representing the white
	 */
	public final LuminanceValue getWhiteValue() {
		// The primaries add up, so white is the sum of the three columns.
		return this.getRedValue().sum(this.getGreenValue()).sum(this.getBlueValue());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal converters hash alike.
		result = (prime * result) + ((this.matrixRGB == null) ? 0 : this.matrixRGB.hashCode());
		result = (prime * result) + ((this.matrixXYZ == null) ? 0 : this.matrixXYZ.hashCode());
		return result;
	}

	/**
	 * Convert the {@link LuminanceValue} to its corresponding RGB values.
	 * 
	 * @param luminanceValue
	 *            {@link LuminanceValue}
	 * @return the corresponding RGB values
	 * @throws NullPointerException
	 *             if luminanceValue is <code>null</code>
	 * @see #toXYZ(LuminanceValue)
	 * @throws IllegalArgumentException
	 *             if luminanceValue isn't a color value
	 */
	public final BigDecimal[] toRGB(final LuminanceValue luminanceValue) throws IllegalArgumentException {
		verifyIsColorValue(luminanceValue, "luminanceValue");

		final BigDecimal[] valueXYZ = toXYZ(luminanceValue);
		// XYZ is converted to RGB through the inverse matrix built in the constructor.
		return this.matrixRGB.multiply(valueXYZ);
	}

	@Override
	public String toString() {
		return new StringBuilder("LuminanceValueConverter[matrixXYZ: ").append(this.matrixXYZ).append("]").toString();
	}

}

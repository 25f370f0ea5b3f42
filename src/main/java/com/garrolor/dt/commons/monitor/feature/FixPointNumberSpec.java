package com.garrolor.dt.commons.monitor.feature;

/**
 * A representation of a fix-point number. It contains the information if this specification is a signed or unsigned number. It also contains number of bits to represent the
 * integer-, the decimal- and complete number.
 */
public final class FixPointNumberSpec {
  private final int decimalBits;

  private final int integerBits;

  private final float maxFloat;

  private final int maxInt;

  private final float minFloat;

  private final boolean signed;

  private final int signMask;

  private final int valueMask;

  /**
   * Creates a new instance of {@link FixPointNumberSpec} representing a signed number.
   *
   * @param integerBits
   *          the number of integer bits
   * @param decimalBits
   *          the number of decimal bits
   */
  public FixPointNumberSpec(int integerBits, int decimalBits) {
    this(integerBits, decimalBits, true);
  }

  /**
   * Creates a new instance of {@link FixPointNumberSpec}.
   *
   * @param integerBits
   *          the number of integer bits
   * @param decimalBits
   *          the number of decimal bits
   * @param signed
   *          flag indicating if this specification is for a signed number
   */
  public FixPointNumberSpec(int integerBits, int decimalBits, boolean signed) {
    super();
    this.signed = signed;

    // A signed format takes one extra bit for the sign above the integer and decimal bits; the
    // total must fit in 32 bits.
    int quantityOfBits = signed ? integerBits + decimalBits + 1 : integerBits + decimalBits;

    if (quantityOfBits > Integer.SIZE) {
      throw new IllegalArgumentException(String.format("FixPointNumberSpec(integerBits=%d, decimalBits=%d, signed=%s) does not fit into integer value!", integerBits, decimalBits, signed));
    }

    this.integerBits = integerBits;
    this.decimalBits = decimalBits;
    // Computed in long so that a 32-bit total still yields all ones. Example: 4 integer and 4
    // decimal bits, signed, give 9 bits, maxInt 0x1FF, valueMask 0xFF and signMask 0x100.
    this.maxInt = (int) ((1L << quantityOfBits) - 1);
    this.valueMask = (1 << decimalBits + integerBits) - 1;
    this.signMask = isSigned() ? 1 << decimalBits + integerBits : 0;
    // In the signed 4.4 example minFloat is -16.0 and maxFloat is 255/16 = 15.9375; when unsigned,
    // minFloat is 0.
    this.minFloat = toFloat(this.signMask);
    this.maxFloat = toFloat(((1 << integerBits + decimalBits) - 1));
  }

  /**
   * Assuming the given value is an unsigned variant of a signed integer, this method is returning the absolute value of it. If the value is already unsigned, the integer-value is
   * returned.
   *
   * @param value
   *          the value from which an absolute value is provided
   * @return the absolute value of the given integer
   */
  public int abs(int value) {
    // Bits above the format width are rejected, so a sign-extended negative Java int is not
    // accepted.
    if ((value & ~this.maxInt) != 0) {
      throw new IllegalArgumentException(//
          String.format("Value 0x%08X out of range (0x%08X .. 0x%08X)", value, 0, this.maxInt));
    }
    if ((this.signMask & value) == 0) {
      return value;
    }
    // Two's complement magnitude within the value bits: 0x1F0 in the signed 4.4 format gives 0x0F
    // + 1 = 16.
    return (~value & this.valueMask) + 1;
  }

  /**
   * <p>
   * The number of decimal bits.
   * </p>
   * <strong>Example:</strong>
   * <em>integerBits=4, decimalBits=4</em> representing values between 0x0.0 .. 0xF.F
   * </p>
   *
   * @return the number of decimal bits
   */
  public int getDecimalBits() {
    return this.decimalBits;
  }

  /**
   * <p>
   * The number of integer bits.
   * </p>
   * <strong>Example:</strong>
   * <em>integerBits=4, decimalBits=4</em> representing values between 0x0.0 .. 0xF.F
   * </p>
   *
   * @return the number of integer bits
   */
  public int getIntegerBits() {
    return this.integerBits;
  }

  /**
   * Provides the maximum value as float. This value depends on the number of integerBits and decimalBits. If the number is signed, the first bit is used to provide a
   * negative value.
   *
   * @return the maximum float value representing a fixpoint integer value
   */
  public float getMaxFloat() {
    return this.maxFloat;
  }

  /**
   * <p>
   * the maximum integer value.
   * </p>
   * Example:
   * <ul>
   * <li>integerBits=4, decimalBits4, signed=true returns <em>0x1FF</em></li>
   * <li>integerBits=3, decimalBits3, signed=false returns <em>0x3F</em></li>
   * </ul>
   *
   * @return the maximum integer value
   */
  public int getMaxInt() {
    return this.maxInt;
  }

  /**
   * Minimum float value depending on the bits and the signed-flag.
   *
   * @return the minimum float value depending on the number-spec.
   */
  public float getMinFloat() {
    return this.minFloat;
  }

  /**
   * A flag indicating if the number representation by this instance is a signed number.
   *
   * @return true if this fixpoint number is signed, false otherwise
   */
  public boolean isSigned() {
    return this.signed;
  }

  /**
   * Converts the given value of this FixPointNumberSpec into a float. This value depends on the number of integerBits, decimalBits and the signed-flag.
   *
   * @param value
   *          the integer value representing a fix-point number
   * @return the float-value represented by the given integer value
   */
  public float toFloat(int value) {
    // The magnitude is scaled by 2^decimalBits, then negated if the sign bit is set: 0x1F0 gives
    // -16/16 = -1.0.
    float f = (float) abs(value) / (1 << this.decimalBits);

    boolean positive = (value & this.signMask) == 0;
    return positive ? f : -f;
  }

  /**
   * Converts the given float-value to an integer value corresponding to the number-specification.
   *
   * @param floatValue
   *          the float-value
   * @return the corresponding integer with the number of bits and sign-mode of this instance of {@link FixPointNumberSpec}.
   * @throws IllegalArgumentException
   *           if the given float-value is greater than {@link #getMaxFloat()} or smaller than {@link #getMinFloat()}.
   */
  public int toInt(float floatValue) throws IllegalArgumentException {
    if (floatValue < this.minFloat || floatValue > this.maxFloat) {
      throw new IllegalArgumentException(//
          String.format("Value %f is out of range (%f .. %f)", floatValue, this.minFloat, this.maxFloat));
    }

    // Masking with maxInt turns a negative Java int into the format's two's complement pattern:
    // -1.0 gives round(-16) & 0x1FF = 0x1F0.
    return Math.round(floatValue * (1 << this.decimalBits)) & this.maxInt;
  }
}

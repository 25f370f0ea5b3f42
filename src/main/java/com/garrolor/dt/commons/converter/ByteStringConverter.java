/*
 * Converts single Byte values to and from decimal text, with the token "null" standing for a null
 * value in both directions.
 */
package com.garrolor.dt.commons.converter;

public class ByteStringConverter implements StringConverter<Byte> {
  private static ByteStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized ByteStringConverter instance() {
    if (instance == null) {
      instance = new ByteStringConverter();
    }
    return instance;
  }

  @Override
  public final String convertToString(Byte value) throws ConversionException {
    if (value == null) {
      return "null";
    }
    return value.toString();
  }

  @Override
  public final Byte createFromString(String string) throws ConversionException {
    if ("null".equals(string)) {
      return null;
    }
    // Byte.valueOf accepts only -128 to 127, so "200" throws NumberFormatException, which is not
    // wrapped in ConversionException.
    return Byte.valueOf(string);
  }

}

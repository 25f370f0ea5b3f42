/*
 * Converts Integer values to and from decimal text, with the token "null" standing for a null
 * value in both directions.
 */
package com.garrolor.dt.commons.converter;

public class IntegerStringConverter implements StringConverter<Integer> {
  private static IntegerStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized IntegerStringConverter instance() {
    if (instance == null) {
      instance = new IntegerStringConverter();
    }
    return instance;
  }

  @Override
  public final String convertToString(Integer value) throws ConversionException {
    if (value == null) {
      return "null";
    }
    return value.toString();
  }

  @Override
  public final Integer createFromString(String string) throws ConversionException {
    if ("null".equals(string)) {
      return null;
    }
    // Integer.valueOf rejects text outside the int range, such as "2147483648", with
    // NumberFormatException rather than ConversionException.
    return Integer.valueOf(string);
  }

}

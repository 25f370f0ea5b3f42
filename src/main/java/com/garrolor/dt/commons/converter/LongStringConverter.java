/*
 * Converts Long values to and from decimal text, with the token "null" standing for a null value
 * in both directions.
 */
package com.garrolor.dt.commons.converter;

public class LongStringConverter implements StringConverter<Long> {
  private static LongStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized LongStringConverter instance() {
    if (instance == null) {
      instance = new LongStringConverter();
    }
    return instance;
  }

  @Override
  public final String convertToString(Long value) throws ConversionException {
    if (value == null) {
      return "null";
    }
    return value.toString();
  }

  @Override
  public final Long createFromString(String string) throws ConversionException {
    if ("null".equals(string)) {
      return null;
    }
    // Long.parseLong throws NumberFormatException for malformed or out-of-range text; it is not
    // wrapped in ConversionException.
    return Long.parseLong(string);
  }

}

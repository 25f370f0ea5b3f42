/*
 * Converts Double values to and from text using Double.toString and Double.parseDouble, with
 * "null" standing for a null value.
 */
package com.garrolor.dt.commons.converter;

public class DoubleStringConverter implements StringConverter<Double> {
  private static DoubleStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized DoubleStringConverter instance() {
    if (instance == null) {
      instance = new DoubleStringConverter();
    }
    return instance;
  }

  @Override
  public final String convertToString(Double value) throws ConversionException {
    if (value == null) {
      return "null";
    }
    return value.toString();
  }

  @Override
  public final Double createFromString(String string) throws ConversionException {
    if ("null".equals(string)) {
      return null;
    }
    // parseDouble also accepts the "NaN" and "Infinity" forms that toString produces; other
    // malformed text throws NumberFormatException unwrapped.
    return Double.parseDouble(string);
  }

}

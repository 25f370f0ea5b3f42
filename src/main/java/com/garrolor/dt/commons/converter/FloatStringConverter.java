/*
 * Converts Float values to and from text using Float.toString and Float.parseFloat, with "null"
 * standing for a null value.
 */
package com.garrolor.dt.commons.converter;

public class FloatStringConverter implements StringConverter<Float> {
  private static FloatStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized FloatStringConverter instance() {
    if (instance == null) {
      instance = new FloatStringConverter();
    }
    return instance;
  }

  @Override
  public final String convertToString(Float value) throws ConversionException {
    if (value == null) {
      return "null";
    }
    return value.toString();
  }

  @Override
  public final Float createFromString(String string) throws ConversionException {
    if ("null".equals(string)) {
      return null;
    }
    // parseFloat accepts the "NaN" and "Infinity" forms that toString writes; other malformed text
    // throws NumberFormatException unwrapped.
    return Float.parseFloat(string);
  }

}

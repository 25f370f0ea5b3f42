/*
 * Converts DWord values to text via toString and back via DWord.parseDWord.
 */
package com.garrolor.dt.commons.converter;

import com.garrolor.dt.commons.math.DWord;

public class DoubleWordStringConverter implements StringConverter<DWord> {
  private static DoubleWordStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized DoubleWordStringConverter instance() {
    if (instance == null) {
      instance = new DoubleWordStringConverter();
    }
    return instance;
  }
  @Override
  public final String convertToString(DWord value) throws ConversionException {
    // A null dword yields a null string. createFromString accepts both null and "null" back.
    if (value == null) {
      return null;
    }
    return value.toString();
  }

  @Override
  public final DWord createFromString(String string) throws ConversionException {
    if ((string == null) || ("null".equals(string))) {
      return null;
    }
    // Inside a collection, the null written for a null element is appended as "null", and this
    // method turns it back into null.
    return DWord.parseDWord(string);
  }
}

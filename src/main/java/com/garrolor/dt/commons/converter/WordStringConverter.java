/*
 * Converts Word values to text via toString and back via Word.parseWord, with a lazily created
 * shared instance.
 */
package com.garrolor.dt.commons.converter;

import com.garrolor.dt.commons.math.Word;

public class WordStringConverter implements StringConverter<Word> {
  private static WordStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized WordStringConverter instance() {
    if (instance == null) {
      instance = new WordStringConverter();
    }
    return instance;
  }
  @Override
  public final String convertToString(Word value) throws ConversionException {
    // Returns null rather than "null" for a null value; createFromString maps both null and "null"
    // back to null, so either form round-trips.
    if (value == null) {
      return null;
    }
    return value.toString();
  }

  @Override
  public final Word createFromString(String string) throws ConversionException {
    if ((string == null) || ("null".equals(string))) {
      return null;
    }
    return Word.parseWord(string);
  }
}

/*
 * Passes strings through unchanged, except that null is written as "null" and the text "null" is
 * read back as null, so a genuine string "null" parses as null.
 */
package com.garrolor.dt.commons.converter;

public class StringStringConverter implements StringConverter<String> {
  private static StringStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized StringStringConverter instance() {
    if (instance == null) {
      instance = new StringStringConverter();
    }
    return instance;
  }

  @Override
  public final String convertToString(String string) {
    if (string == null) {
      return "null";
    }
    return string;
  }

  @Override
  public final String createFromString(String string) {
    if ("null".equals(string)) {
      return null;
    }
    return string;
  }

}

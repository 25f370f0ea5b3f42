/*
 * Converter for Void, whose only value is null: it always writes "null" and always reads null,
 * ignoring its input, and it has a lazily created shared instance.
 */
package com.garrolor.dt.commons.converter;

public class VoidStringConverter implements StringConverter<Void> {
  private static VoidStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized VoidStringConverter instance() {
    if (instance == null) {
      instance = new VoidStringConverter();
    }
    return instance;
  }


  @Override
  public final String convertToString(Void object) {
    return "null";
  }

  @Override
  public final Void createFromString(String object) {
    return null;
  }

}

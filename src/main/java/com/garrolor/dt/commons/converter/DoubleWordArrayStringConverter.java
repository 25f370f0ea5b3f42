/*
 * Converts DWord arrays through the shared DoubleWordStringConverter element converter, with a
 * lazily created shared instance. createArray supplies the typed array that the base class fills
 * after parsing.
 */
package com.garrolor.dt.commons.converter;

import com.garrolor.dt.commons.math.DWord;

public class DoubleWordArrayStringConverter extends AbstractArrayStringConverter<DWord> {
  private static DoubleWordArrayStringConverter instance;
  private static final long serialVersionUID = 1L;

  public DoubleWordArrayStringConverter() {
    super(DoubleWordStringConverter.instance());
  }

  public static synchronized DoubleWordArrayStringConverter instance() {
    if (instance == null) {
      instance = new DoubleWordArrayStringConverter();
    }
    return instance;
  }

  @Override
  protected final DWord[] createArray(int length) {
    return new DWord[length];
  }
}

/*
 * Converts Word arrays through the shared WordStringConverter element converter, with a lazily
 * created shared instance. createArray supplies the typed array that the base class fills after
 * parsing.
 */
package com.garrolor.dt.commons.converter;

import com.garrolor.dt.commons.math.Word;

public class WordArrayStringConverter extends AbstractArrayStringConverter<Word> {
  private static WordArrayStringConverter instance;
  private static final long serialVersionUID = 1L;

  public WordArrayStringConverter() {
    super(WordStringConverter.instance());
  }

  public static synchronized WordArrayStringConverter instance() {
    if (instance == null) {
      instance = new WordArrayStringConverter();
    }
    return instance;
  }

  @Override
  protected final Word[] createArray(int length) {
    return new Word[length];
  }
}

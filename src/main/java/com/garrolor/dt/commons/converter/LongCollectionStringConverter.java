/*
 * Collection converter for Long elements backed by the shared LongStringConverter, with a lazily
 * created shared instance and comma-separated values after the class name.
 */
package com.garrolor.dt.commons.converter;

public class LongCollectionStringConverter extends CollectionStringConverter<Long> {
  private static LongCollectionStringConverter instance;
  private static final long serialVersionUID = 1L;

  public LongCollectionStringConverter() {
    super(LongStringConverter.instance());
  }

  public static synchronized LongCollectionStringConverter instance() {
    if (instance == null) {
      instance = new LongCollectionStringConverter();
    }
    return instance;
  }
}

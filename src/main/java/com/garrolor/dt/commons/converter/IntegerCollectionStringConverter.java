/*
 * Collection converter for Integer elements backed by the shared IntegerStringConverter, with a
 * lazily created shared instance; text looks like "java.util.ArrayList,1,2".
 */
package com.garrolor.dt.commons.converter;

public class IntegerCollectionStringConverter extends CollectionStringConverter<Integer> {
  private static IntegerCollectionStringConverter instance;
  private static final long serialVersionUID = 1L;

  public IntegerCollectionStringConverter() {
    super(IntegerStringConverter.instance());
  }

  public static synchronized IntegerCollectionStringConverter instance() {
    if (instance == null) {
      instance = new IntegerCollectionStringConverter();
    }
    return instance;
  }
}

/*
 * Collection converter for Byte elements backed by ByteStringConverter, with a lazily created
 * shared instance. Its text is the collection class name followed by comma-separated byte values.
 */
package com.garrolor.dt.commons.converter;

public class ByteCollectionStringConverter extends CollectionStringConverter<Byte> {
  private static final long serialVersionUID = 1L;
  private static ByteCollectionStringConverter instance;

  public ByteCollectionStringConverter() {
    super(ByteStringConverter.instance());
  }

  public static synchronized ByteCollectionStringConverter instance() {
    if (instance == null) {
      instance = new ByteCollectionStringConverter();
    }
    return instance;
  }
}

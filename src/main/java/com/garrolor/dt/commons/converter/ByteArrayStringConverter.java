/*
 * Converts Byte[] arrays using ByteStringConverter for each element. instance() lazily creates one
 * shared converter under the class lock, but the public constructor still allows separate
 * instances.
 */
package com.garrolor.dt.commons.converter;

public class ByteArrayStringConverter extends AbstractArrayStringConverter<Byte> {
  private static final long serialVersionUID = 1L;
  private static ByteArrayStringConverter instance;

  public ByteArrayStringConverter() {
    super(ByteStringConverter.instance());
  }

  public static synchronized ByteArrayStringConverter instance() {
    if (instance == null) {
      instance = new ByteArrayStringConverter();
    }
    return instance;
  }

  @Override
  protected final Byte[] createArray(int length) {
    return new Byte[length];
  }
}

/*
 * Converts byte[] by boxing it into Byte[] with PrimitiveHelper and reusing the shared
 * ByteArrayStringConverter, so the text has the same ArrayList-prefixed form. On the way back it
 * unboxes the parsed Byte[].
 */
package com.garrolor.dt.commons.converter;

import com.garrolor.dt.commons.lang.PrimitiveHelper;

public class PrimitiveByteArrayStringConverter implements StringConverter<byte[]> {
  private static PrimitiveByteArrayStringConverter instance;
  private static final long serialVersionUID = 1L;

  public static synchronized PrimitiveByteArrayStringConverter instance() {
    if (instance == null) {
      instance = new PrimitiveByteArrayStringConverter();
    }
    return instance;
  }

  @Override
  public final String convertToString(byte[] byteArray) throws ConversionException {
    // Checked before boxing so the helper never receives a null array; the "null" result matches
    // what the array converter writes itself.
    if (byteArray == null) {
      return "null";
    }
    return ByteArrayStringConverter.instance().convertToString(PrimitiveHelper.box(byteArray));
  }

  @Override
  public final byte[] createFromString(String string) throws ConversionException {
    // Checked before delegating, since the delegate returns null for "null" and that result would
    // otherwise go to unbox.
    if ("null".equals(string)) {
      return null;
    }
    return PrimitiveHelper.unbox(ByteArrayStringConverter.instance().createFromString(string));
  }

}

/*
 * Converts int[] by boxing into Integer[] and delegating to a private array converter built from
 * anonymous classes, then unboxing parsed results. Unlike most converters here, it has no
 * instance() accessor.
 */
package com.garrolor.dt.commons.converter;

import com.garrolor.dt.commons.lang.PrimitiveHelper;

public class PrimitiveIntArrayStringConverter implements StringConverter<int[]> {

  private static final long serialVersionUID = 1L;

  /**
   * This element converter has no "null" handling: convertToString calls toString directly and
   * createFromString parses every token, so an element written as "null" throws
   * NumberFormatException.
   */
  private StringConverter<Integer[]> integerArrayConverter = 
      new AbstractArrayStringConverter<Integer>(new StringConverter<Integer>() {
        private static final long serialVersionUID = 1L;
        @Override
        public String convertToString(Integer value) {
          return value.toString();
        }

        @Override
        public Integer createFromString(String string) {
          return Integer.valueOf(string);
        }
  }) {
          private static final long serialVersionUID = 1L;
        @Override
        protected Integer[] createArray(int length) {
          return new Integer[length];
        }
      };

  @Override
  public final String convertToString(int[] array) throws ConversionException {
    if (array == null) {
      return "null";
    }
    return integerArrayConverter.convertToString(PrimitiveHelper.box(array));
  }

  @Override
  public final int[] createFromString(String string) throws ConversionException {
    // Checked before delegating so a null result never reaches PrimitiveHelper.unbox.
    if ("null".equals(string)) {
      return null;
    }
    return PrimitiveHelper.unbox(integerArrayConverter.createFromString(string));
  }
}

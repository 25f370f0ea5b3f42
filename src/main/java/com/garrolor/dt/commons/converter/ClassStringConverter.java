/*
 * Maps Class objects to their binary names and back through Class.forName. The constructor is
 * private, so instance() is the only way to obtain this converter.
 */
package com.garrolor.dt.commons.converter;

public final class ClassStringConverter implements StringConverter<Class<?>> {
  private static ClassStringConverter instance;
  private static final long serialVersionUID = 1L;

  private ClassStringConverter() {
  }

  public static synchronized ClassStringConverter instance() {
    if (instance == null) {
      instance = new ClassStringConverter();
    }
    return instance;
  }

  @Override
  public final String convertToString(Class<?> clazz) {
    if (clazz == null) {
      return "null";
    }
    return clazz.getName();
  }

  @Override
  public final Class<?> createFromString(String string) throws ConversionException {
    if ("null".equals(string)) {
      return null;
    }
    try {
      // Class.forName cannot resolve primitive names, so int.class is written as "int" but "int"
      // fails with ConversionException; array names such as "[I" do resolve.
      return Class.forName(string);
    } catch (ClassNotFoundException e) {
      throw new ConversionException(e);
    }
  }
}

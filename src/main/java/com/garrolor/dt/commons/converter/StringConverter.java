/*
 * Defines a serializable two-way conversion between a value and its text form, where either
 * direction may throw ConversionException.
 */
package com.garrolor.dt.commons.converter;

import java.io.Serializable;

public interface StringConverter<TYPE> extends Serializable {
  String convertToString(TYPE value) throws ConversionException;

  TYPE createFromString(String string) throws ConversionException;
}

package com.garrolor.dt.commons.text;

/**
 * A {@link Formatter} allows different kinds of objects to be converted to a string field.
 * 
 */
public interface Formatter<TYPE> {
  /**
   * Null handling is up to each implementation; EnumFormatter accepts null.
   */
  String format(TYPE object);
}

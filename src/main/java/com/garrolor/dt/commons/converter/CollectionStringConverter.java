/*
 * Formats a collection as its runtime class name followed by each element rendered by the element
 * converter, all joined with commas. It rebuilds the collection by loading that class,
 * instantiating it and adding the parsed elements in order. For example, an ArrayList holding 1
 * and 2 with an integer element converter becomes "java.util.ArrayList,1,2".
 */
package com.garrolor.dt.commons.converter;

import java.util.Collection;

public class CollectionStringConverter<TYPE> implements StringConverter<Collection<TYPE>> {
  private static final long serialVersionUID = 1L;
  private final StringConverter<TYPE> typeConverter;

  public CollectionStringConverter(StringConverter<TYPE> typeConverter) {
    this.typeConverter = typeConverter;
  }

  @Override
  public final String convertToString(Collection<TYPE> collection) throws ConversionException {
    if (collection == null) {
      return "null";
    }
    StringBuilder s = new StringBuilder(collection.getClass().getName());
    for (TYPE item : collection) {
      // A null returned by the element converter is appended as the text "null", which element
      // converters that accept "null" turn back into null.
      s.append(new StringBuilder(",").append(typeConverter.convertToString(item)).toString());
    }
    return s.toString();
  }

  @Override
  public final Collection<TYPE> createFromString(String string) throws ConversionException {
    if ((string == null) || ("null".equals(string))) {
      return null;
    }
    // Element zero is the class name; an input with no commas yields an empty collection of that
    // class.
    String[] s = string.split(",");
    Class<Collection<TYPE>> collectionClass;
    try {
      collectionClass =  (Class<Collection<TYPE>>) Class.forName(s[0]);
    } catch (ClassNotFoundException e) {
      throw new ConversionException("Conversion failed", e);
    }
    Collection<TYPE> collection;
    int i = 1;
    try {
      // The named class needs an accessible no-argument constructor; otherwise the reflective
      // failure is wrapped in ConversionException.
      collection = collectionClass.newInstance();
    } catch (InstantiationException e) {
      throw new ConversionException("Conversion failed!", e);
    } catch (IllegalAccessException e) {
      throw new ConversionException("Conversion failed!", e);
    }
    
    for (; i < s.length; ++i) {
      collection.add(typeConverter.createFromString(s[i]));
    }
    return collection;
  }
}

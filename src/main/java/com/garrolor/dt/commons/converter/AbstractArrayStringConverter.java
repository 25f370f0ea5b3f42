/*
 * Converts object arrays to and from strings by delegating to a CollectionStringConverter built
 * around the element converter. Arrays are copied into an ArrayList before formatting, and parsed
 * lists are copied into an array that the subclass allocates through createArray.
 */
package com.garrolor.dt.commons.converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract  class AbstractArrayStringConverter<TYPE> implements StringConverter<TYPE[]> {
  private static final long serialVersionUID = 1L;

  private final CollectionStringConverter<TYPE> collectionConverter;

  public AbstractArrayStringConverter(StringConverter<TYPE> typeConverter) {
    collectionConverter = new CollectionStringConverter<TYPE>(typeConverter);
  }

  @Override
  public final String convertToString(TYPE[] array) throws ConversionException {
    if (array == null) {
      return "null";
    }
    // Copying into an ArrayList makes the text start with java.util.ArrayList, so parsing rebuilds
    // a List for the cast below. An empty array becomes just that class name and parses back to a
    // zero-length array.
    List<TYPE> list = new ArrayList<TYPE>(Arrays.asList(array));
    return collectionConverter.convertToString(list);
  }

  @Override
  public final TYPE[] createFromString(String string) throws ConversionException {
    // This check must come first because the collection converter returns null for "null", and the
    // size call below would then fail.
    if ("null".equals(string)) {
      return null;
    }

    List<TYPE> collection = (List<TYPE>) collectionConverter.createFromString(string);

    // createArray supplies a correctly typed array, because a generic TYPE[] cannot be created
    // directly; the cast on return relies on it.
    Object[] result = createArray(collection.size());
    for (int i = 0; i < collection.size(); i++) {
      result[i] = collection.get(i);
    }

    return (TYPE[])result;
  }

  protected abstract TYPE[] createArray(int length);
}

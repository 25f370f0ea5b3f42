/*
 * Hands out one cached converter per converter class. get checks the map, creates a missing
 * converter reflectively through its no-argument constructor, stores it keyed by its runtime class
 * and returns it cast to the requested type. The factory is a lazily created singleton that owns
 * the map, so repeated get calls with the same class return the same object.
 */
package com.garrolor.dt.commons.converter;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.HashMap;
import java.util.Map;

public final class StringConverterFactory {
  private static StringConverterFactory instance;

  private static class StringConverterMap {
    private final Map<Class<?>, StringConverter<?>> converters = new HashMap<Class<?>, StringConverter<?>>();

    public StringConverterMap() {
    }

    protected Map<Class<?>, StringConverter<?>> getConverters() {
      return converters;
    }

    public boolean containsKey(Class<? extends StringConverter<?>> stringConverterClass) {
      return getConverters().containsKey(stringConverterClass);
    }

    public <T, S extends StringConverter<T>> S get(Class<S> stringConverterClass) {
      return (S) getConverters().get(stringConverterClass);
    }

    public void put(StringConverter<?> converter) {
      // Keyed by getClass(), which equals the requested class because newInstance creates exactly
      // that class, so the containsKey check in get finds it next time.
      getConverters().put(converter.getClass(), converter);
    }
  }

  private final StringConverterMap converterMap = new StringConverterMap();

  private StringConverterFactory() {
  }

  public static synchronized StringConverterFactory instance() {
    if (instance == null) {
      instance = new StringConverterFactory();
    }
    return instance;
  }

  protected <T, S extends StringConverter<T>> S createStringConverter(Class<S> stringConverterClass)
      throws WrappedRuntimeException {
    try {
      // The class needs a no-argument constructor this factory can access. ClassStringConverter,
      // with its private constructor, or an abstract class such as AbstractArrayStringConverter,
      // ends in WrappedRuntimeException.
      return stringConverterClass.newInstance();
    } catch (InstantiationException e) {
      throw new WrappedRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new WrappedRuntimeException(e);
    }
  }

  protected StringConverterMap getConverterMap() {
    return converterMap;
  }

  public <T, S extends StringConverter<T>> S get(Class<S> stringConverterClass)
      throws WrappedRuntimeException, NullPointerException {
    // A null class is rejected here before any map lookup or reflective creation.
    Verify.notNull("stringConverterClass", stringConverterClass);
    if (!getConverterMap().containsKey(stringConverterClass)) {
      getConverterMap().put(createStringConverter(stringConverterClass));
    }
    return getConverterMap().get(stringConverterClass);
  }
}

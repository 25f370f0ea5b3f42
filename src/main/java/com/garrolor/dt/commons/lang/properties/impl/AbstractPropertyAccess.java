/*
 * Converts string properties into typed values, leaving only the string storage to subclasses
 * through getString(Path, String) and setString. Every typed getter reads the raw string via
 * getString(path), hands it to a per-type Converter, and falls back to the caller's default when
 * the key is absent or the text can't be converted. The one-argument overloads pass null as that
 * default. Array getters strip brackets, split on commas and convert each trimmed element. A
 * single bad element makes the whole array fall back to the default.
 */
package com.garrolor.dt.commons.lang.properties.impl;

import com.garrolor.dt.commons.lang.properties.api.Path;
import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;
import com.garrolor.dt.commons.logging.LogHelper;

import java.lang.reflect.Array;

public abstract class AbstractPropertyAccess implements PropertyAccess {

    /**
     * Boolean.valueOf never throws, so this converter never triggers the default fallback: "TRUE"
     * gives true, while "yes" or "1" gives false.
     */
    public static class BooleanConverter extends AbstractConverter<Boolean> {

        public BooleanConverter() {
            super();
        }

        @Override
        protected final Boolean doConvert(String value) throws IllegalArgumentException {
            return Boolean.valueOf(value);
        }
    }

    /**
     * Byte.decode accepts decimal, "0x" or "#" hex and leading-zero octal. Out-of-range text such
     * as "200" throws NumberFormatException, an IllegalArgumentException, which the getters turn
     * into the default.
     */
    public static class ByteConverter extends AbstractConverter<Byte> {

        public ByteConverter() {
            super();
        }

        @Override
        protected final Byte doConvert(String value) throws IllegalArgumentException {
            return Byte.decode(value);
        }
    }

    public static class CharacterConverter extends AbstractConverter<Character> {

        public CharacterConverter() {
            super();
        }

        @Override
        protected final Character doConvert(String value) throws IllegalArgumentException {
            // The value is trimmed first, so " a " becomes 'a'. Empty or all-blank text yields
            // Character.MIN_VALUE instead of failing, and "ab" throws, which leads to the default.
            String trimmedValue = value.trim();
            switch (trimmedValue.length()) {
            case 0:
                return Character.MIN_VALUE;
            case 1:
                return trimmedValue.charAt(0);
            default:
                throw new IllegalArgumentException("Expected a length of 1 but was " + trimmedValue.length());
            }
        }
    }

    /**
     * Bad input is reported only through IllegalArgumentException, the one exception singleGet and
     * arrayGet catch to return the default.
     */
    public interface Converter<TYPE> {

        TYPE convert(String value) throws IllegalArgumentException;
    }

    /**
     * Template that handles null and the "null" literal once, so subclasses implement only
     * doConvert and never receive null.
     */
    protected static abstract class AbstractConverter<TYPE> implements Converter<TYPE> {

        public AbstractConverter() {
            super();
        }

        @Override
        public final TYPE convert(String value) throws IllegalArgumentException {
            // A Java null and the text "null" in any case both convert to null for every type. For
            // example, "[1,NULL]" read as Integer[] gives {1, null}.
            if (value == null || "null".equalsIgnoreCase(value)) {
                return null;
            }
            return doConvert(value);
        }

        protected abstract TYPE doConvert(String value) throws IllegalArgumentException;
    }

    public static class DoubleConverter extends AbstractConverter<Double> {

        public DoubleConverter() {
            super();
        }

        @Override
        protected final Double doConvert(String value) throws IllegalArgumentException {
            return Double.valueOf(value);
        }
    }

    public static class FloatConverter extends AbstractConverter<Float> {

        public FloatConverter() {
            super();
        }

        @Override
        protected final Float doConvert(String value) throws IllegalArgumentException {
            return Float.valueOf(value);
        }
    }

    /**
     * Integer.decode reads "010" as octal 8 and "0x10" as 16, not as decimal.
     */
    public static class IntegerConverter extends AbstractConverter<Integer> {

        public IntegerConverter() {
            super();
        }

        @Override
        protected final Integer doConvert(String value) throws IllegalArgumentException {
            return Integer.decode(value);
        }
    }

    public static class LongConverter extends AbstractConverter<Long> {

        public LongConverter() {
            super();
        }

        @Override
        protected final Long doConvert(String value) throws IllegalArgumentException {
            return Long.decode(value);
        }
    }

    public static class ShortConverter extends AbstractConverter<Short> {

        public ShortConverter() {
            super();
        }

        @Override
        protected final Short doConvert(String value) throws IllegalArgumentException {
            return Short.decode(value);
        }
    }

    /**
     * Like the other one-argument overloads, this passes a null default, so a missing key yields
     * null.
     */
    @Override
    public final Boolean[] getBooleanArray(Path path) {
        return getBooleanArray(path, null);
    }

    @Override
    public final Character[] getCharacterArray(Path path) {
        return getCharacterArray(path, null);
    }

    @Override
    public final Double[] getDoubleArray(Path path) {
        return getDoubleArray(path, null);
    }

    @Override
    public final Integer[] getIntegerArray(Path path) {
        return getIntegerArray(path, null);
    }

    @Override
    public final Long getLong(Path path) {
        return getLong(path, null);
    }

    @Override
    public final Long[] getLongArray(Path path) {
        return getLongArray(path, null);
    }

    @Override
    public final Short getShort(Path path) {
        return getShort(path, null);
    }

    @Override
    public final Float[] getFloatArray(Path path) {
        return getFloatArray(path, null);
    }

    @Override
    public final Float getFloat(Path path) {
        return getFloat(path, null);
    }

    @Override
    public final Short[] getShortArray(Path path) {
        return getShortArray(path, null);
    }

    /**
     * Only a null from getString means "absent"; any non-null string, even an empty one, produces
     * an array.
     */
    protected final <T> T[] arrayGet(Path path, T[] def, Class<T> typeClass, Converter<T> converter) {
        String stringValue = getString(path);
        if (stringValue == null) {
            return def;
        }
        // strip brackets, then split the comma separated elements
        String stripped = stringValue.replaceAll("[\\[\\]]*", "");
        // An empty result ("" or "[]") gives a zero-length array, because splitting "" would give
        // one empty element, which fails numeric conversion. Trailing empty pieces are dropped by
        // split, so "1,2," gives two elements, but "1,,2" keeps an empty middle element that fails
        // for numbers.
        String[] elements = stripped.isEmpty() ? new String[0] : stripped.split(",");
        @SuppressWarnings("unchecked")
        T[] toReturn = (T[]) Array.newInstance(typeClass, elements.length);
        for (int i = 0; i < elements.length; i++) {
            try {
                toReturn[i] = converter.convert(elements[i].trim());
            } catch (IllegalArgumentException e) {
                logFormatException(e, stringValue, typeClass, def);
                // Elements converted before the failure are discarded; the caller gets def, not a
                // partly filled array.
                return def;
            }
        }
        return toReturn;
    }

    protected final void logFormatException(IllegalArgumentException e, String value, Class<?> targetClass, Object def) {
        LogHelper.warn(this, e, "Could not convert '%s' to type '%s' -> Will return default value '%s'", value, targetClass.getName(), def);
    }

    /**
     * The raw string is passed untrimmed, so for the decode-based types " 5" fails and def is
     * returned. The Character converter trims on its own.
     */
    protected final <T> T singleGet(Path path, T def, Class<T> typeClass, Converter<T> converter) {
        String stringValue = getString(path);
        if (stringValue == null) {
            return def;
        }
        try {
            return converter.convert(stringValue);
        } catch (IllegalArgumentException e) {
            logFormatException(e, stringValue, typeClass, def);
            return def;
        }
    }

    @Override
    public final Boolean getBoolean(Path path) {
        return getBoolean(path, null);
    }

    @Override
    public final Boolean getBoolean(Path path, Boolean def) {
        // A new stateless converter is created on each call, so nothing is shared between reads.
        return singleGet(path, def, Boolean.class, new BooleanConverter());
    }

    @Override
    public final Byte getByte(Path path) {
        return getByte(path, null);
    }

    @Override
    public final Byte getByte(Path path, Byte def) {
        return singleGet(path, def, Byte.class, new ByteConverter());
    }

    @Override
    public final Byte[] getByteArray(Path path) {
        return getByteArray(path, null);
    }

    @Override
    public final Byte[] getByteArray(Path path, Byte[] def) {
        return arrayGet(path, def, Byte.class, new ByteConverter());
    }

    @Override
    public final Character getCharacter(Path path) {
        return getCharacter(path, null);
    }

    @Override
    public final Character getCharacter(Path path, Character def) {
        return singleGet(path, def, Character.class, new CharacterConverter());
    }

    @Override
    public final Double getDouble(Path path) {
        return getDouble(path, null);
    }

    @Override
    public final Double getDouble(Path path, Double def) {
        return singleGet(path, def, Double.class, new DoubleConverter());
    }

    @Override
    public final Float getFloat(Path path, Float def) {
        return singleGet(path, def, Float.class, new FloatConverter());
    }

    @Override
    public final Integer getInteger(Path path) {
        return getInteger(path, null);
    }

    @Override
    public final Integer getInteger(Path path, Integer def) {
        return singleGet(path, def, Integer.class, new IntegerConverter());
    }

    /**
     * Every read goes through this single method; subclasses must return def when the key is
     * missing, because null is what signals absence to singleGet and arrayGet.
     */
    @Override
    public abstract String getString(Path path, String def);

    @Override
    public final String getString(Path path) {
        return getString(path, null);
    }

    @Override
    public final Double[] getDoubleArray(Path path, Double[] def) {
        return arrayGet(path, def, Double.class, new DoubleConverter());
    }

    @Override
    public final Character[] getCharacterArray(Path path, Character[] def) {
        return arrayGet(path, def, Character.class, new CharacterConverter());
    }

    @Override
    public final Boolean[] getBooleanArray(Path path, Boolean[] def) {
        return arrayGet(path, def, Boolean.class, new BooleanConverter());
    }

    @Override
    public final Integer[] getIntegerArray(Path path, Integer[] def) {
        return arrayGet(path, def, Integer.class, new IntegerConverter());
    }

    @Override
    public final Long[] getLongArray(Path path, Long[] def) {
        return arrayGet(path, def, Long.class, new LongConverter());
    }

    @Override
    public final Long getLong(Path path, Long def) {
        return singleGet(path, def, Long.class, new LongConverter());
    }

    @Override
    public final Short getShort(Path path, Short def) {
        return singleGet(path, def, Short.class, new ShortConverter());
    }

    @Override
    public final Float[] getFloatArray(Path path, Float[] def) {
        return arrayGet(path, def, Float.class, new FloatConverter());
    }

    @Override
    public final Short[] getShortArray(Path path, Short[] def) {
        return arrayGet(path, def, Short.class, new ShortConverter());
    }
}

package com.garrolor.dt.commons.lang.properties.api;

/**
 * This interface allows access to typed properties that are identified by a
 * Path.
 *
 */
public interface PropertyAccess {

    /**
     * In AbstractPropertyAccess the getters without a def argument behave like the two-argument
     * forms with a null default.
     */
    Boolean getBoolean(Path path);

    /**
     * @param path
     * @param def
     *            will be returned if no value is found at <code>Path</code>.
     * @return the Boolean value parsed by Boolean.parseBoolean()
     * @see Boolean#parseBoolean(String)
     */
    Boolean getBoolean(Path path, Boolean def);

    /**
     * @param path
     * @return the String value found at <code>path</code> parsed by
     *         {@link Boolean#parseBoolean(String)}
     * @see #getBooleanArray(Path, Boolean[])
     */
    Boolean[] getBooleanArray(Path path);

    /**
     * @param path
     * @param def
     *            will be returned if no value is found at <code>Path</code>.
     * @return an array representation of the String value found at
     *         <code>path</code> parsed by {@link Boolean#parseBoolean(String)}
     *         (each array element will be the result of parsing the
     *         corresponding String property value element reading from left to
     *         right.
     * @see #getBooleanArray(Path)
     */
    Boolean[] getBooleanArray(Path path, Boolean[] def);

    /**
     * The integral getters (Byte, Short, Integer, Long) parse with decode in
     * AbstractPropertyAccess. Example: "0x10" and "#10" give 16, and "010" gives 8 (octal).
     */
    Byte getByte(Path path);

    Byte getByte(Path path, Byte def);

    Byte[] getByteArray(Path path);

    Byte[] getByteArray(Path path, Byte[] def);

    Character getCharacter(Path path);

    Character getCharacter(Path path, Character def);

    Character[] getCharacterArray(Path path);

    Character[] getCharacterArray(Path path, Character[] def);

    Double getDouble(Path path);

    Double getDouble(Path path, Double def);

    Double[] getDoubleArray(Path path);

    Double[] getDoubleArray(Path path, Double[] def);

    Float getFloat(Path path);

    Float getFloat(Path path, Float def);

    Float[] getFloatArray(Path path);

    Float[] getFloatArray(Path path, Float[] def);

    Integer getInteger(Path path);

    Integer getInteger(Path path, Integer def);

    Integer[] getIntegerArray(Path path);

    Integer[] getIntegerArray(Path path, Integer[] def);

    Long getLong(Path path);

    Long getLong(Path path, Long def);

    Long[] getLongArray(Path path);

    Long[] getLongArray(Path path, Long[] def);

    Short getShort(Path path);

    Short getShort(Path path, Short def);

    Short[] getShortArray(Path path);

    Short[] getShortArray(Path path, Short[] def);

    /**
     * Returns null when no value exists. All typed getters rely on this to choose the default.
     */
    String getString(Path path);

    String getString(Path path, String def);

    /**
     * Stores the raw text. Typed getters parse it back on every read.
     */
    void setString(Path path, String value);
}

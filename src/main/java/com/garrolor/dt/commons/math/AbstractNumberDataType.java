/*
 * Shares the byte conversion and value-based equality of fixed-size number types; subclasses
 * supply getValue, the byte size and the conversion methods of Number.
 */
package com.garrolor.dt.commons.math;

/**
 * Base of the fixed-size number types ({@link Byte}, {@link Word}, {@link DWord}): the byte
 * representation is the value cut to {@link #getDataSizeInBytes()} bytes, and two instances are
 * equal when they are of the same class and hold the same value.
 */
public abstract class AbstractNumberDataType extends Number implements NumberDataType {

    private static final long serialVersionUID = 1L;

    @Override
    public final byte[] toByteArray() {
        // The no-argument form uses the byte order BIG_ENDIAN_DEFAULT inherited from
        // NumberDataType.
        return toByteArray(BIG_ENDIAN_DEFAULT);
    }

    /**
     * Uses the byte order of {@link Converter#toByteArray(Number, int, boolean)}, so
     * {@link Converter#fromByteArray(byte[], boolean)} reads the value back with the same flag.
     */
    @Override
    public final byte[] toByteArray(final boolean bigEndian) {
        return Converter.toByteArray(getValue(), getDataSizeInBytes(), bigEndian);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so instances of two different subclasses holding the same value
        // are not equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return getValue().equals(((AbstractNumberDataType) obj).getValue());
    }

    @Override
    public int hashCode() {
        // Equal objects share the value and so the hash; objects of different classes may collide,
        // which is allowed.
        return getValue().hashCode();
    }
}

/*
 * Wraps one signed byte as a number data type with a fixed size of one byte. Every numeric
 * conversion, the comparison and the text form delegate to the boxed java.lang.Byte held in the
 * final field.
 */
package com.garrolor.dt.commons.math;

/**
 * The data type <code>BYTE</code>, occupying one byte.
 */
public class Byte extends AbstractNumberDataType implements Comparable<Byte> {
    private static final long serialVersionUID = 1L;

    private final java.lang.Byte value;

    /**
     * Constructor
     *
     * @param value new value
     */
    public Byte(byte value) {
        this.value = value;
    }

    /**
     * Constructor that creates a value of <code>byte[0]</code>, but accepts a param.
     *
     * @param byteArray
     */
    public Byte(byte[] byteArray) {
        // Only the first element is kept and the rest is ignored; an empty array throws
        // ArrayIndexOutOfBoundsException.
        this(byteArray[0]);
    }


    //--------------------------------------------------------------------------------------------
    // Overrides
    @Override public final byte byteValue() {
        return value;
    }

    @Override public final int compareTo(Byte anotherByte) {
        // Compares signed values, so a byte holding -1 sorts below 1 even though its unsigned form
        // is 255.
        return this.value.compareTo(anotherByte.value);
    }

    @Override public final double doubleValue() {
        return value.doubleValue();
    }

    @Override public final float floatValue() {
        return value.floatValue();
    }

    @Override public final int getDataSizeInBytes() {
        // The storage size is constant and does not depend on the held value.
        return 1;
    }

    @Override
    public final java.lang.Byte getValue() {
        return this.value;
    }

    @Override public final int intValue() {
        return value.intValue();
    }

    @Override public final long longValue() {
        return value.longValue();
    }

    @Override public final short shortValue() {
        return value.shortValue();
    }

    @Override public final String toString() {
        return value.toString();
    }
    //--------------------------------------------------------------------------------------------

}

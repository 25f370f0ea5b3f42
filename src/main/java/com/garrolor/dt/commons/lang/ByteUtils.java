/*
 * Bit helpers that split 16-bit values into bytes and join bytes back into ints, masking with 0xFF
 * so that negative bytes are read as unsigned.
 */
package com.garrolor.dt.commons.lang;

public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte highByte(final int value) {
        return (byte) (value >> 8);
    }

    public static byte highByte(final short value) {
        return (byte) (value >> 8);
    }

    public static byte lowByte(final int value) {
        return (byte) value;
    }

    public static byte lowByte(final short value) {
        return (byte) value;
    }

    public static int signed(final byte msb, final byte byte2, final byte byte3, final byte lsb) {
        // Only the top byte keeps its sign: the bytes 0xFF, 0, 0, 1 give -16777215.
        return msb << 24 | (byte2 & 0xff) << 16 | (byte3 & 0xff) << 8 | (lsb & 0xff);
    }

    public static int unsigned(final byte low) {
        return low & 0xFF;
    }

    public static int unsigned(final byte high, final byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

}

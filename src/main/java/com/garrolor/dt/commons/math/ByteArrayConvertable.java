package com.garrolor.dt.commons.math;

/**
 * Represents an object that can be transformed into a binary representation.
 */
public interface ByteArrayConvertable {

    /**
     * The default byte order; <code>false</code> means little endian.
     */
    boolean BIG_ENDIAN_DEFAULT = false;

    /**
     * Converts the value to a byte array using the default byte order.
     * <p>
     * Equivalent to {@link #toByteArray(boolean)} with <code><em>bigEndian</em> = {@link #BIG_ENDIAN_DEFAULT}</code></p>
     *
     * @return the byte array
     */
    byte[] toByteArray();

    /**
     * Converts the value to a big or a little endian byte array.
     *
     * @param bigEndian TRUE if big endian byte order should be used
     *
     * @return the byte array
     */
    byte[] toByteArray(boolean bigEndian);
}

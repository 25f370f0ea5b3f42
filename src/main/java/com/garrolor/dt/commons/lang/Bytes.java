/*
 * Byte array builders. Concatenation runs in two passes, first summing lengths to size the result
 * exactly and then copying. Blocks are filled with a constant or with an arithmetic sequence.
 */
package com.garrolor.dt.commons.lang;

import java.util.Arrays;

public final class Bytes {

    private Bytes() {
    }

    public static byte[] concat(final byte[]... arrays) {
        int length = 0;
        for (final byte[] array : arrays) {
            // Null arrays are skipped in both passes and add nothing.
            if (array != null) {
                length += array.length;
            }
        }

        int pos = 0;
        final byte[] result = new byte[length];
        for (final byte[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, result, pos, array.length);
                pos += array.length;
            }
        }

        return result;
    }

    public static byte[] createBlock(final byte value, final int length) {
        return createBlock(value, 0, length);
    }

    public static byte[] createBlock(final byte firstValue, final int increment, final int length) {
        final byte[] block = new byte[length];
        if (increment != 0) {
            for (int i = 0; i < length; i++) {
                // The sum wraps in the byte cast: first value 120 and increment 5 give 120, 125,
                // then 130 stored as -126.
                block[i] = (byte) (firstValue + i * increment);
            }
        } else {
            Arrays.fill(block, firstValue);
        }
        return block;
    }

}

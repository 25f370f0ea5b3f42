/*
 * Encodes a byte stream as base64 characters and sends them to a Writer. Bytes are collected three
 * at a time in rawBytes. Each full group is turned into four characters from ALPHABET as soon as
 * it is complete. close emits the last partial group padded with '=', but does not close the
 * Writer.
 */
package com.garrolor.dt.commons.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Encodes bytes as base64 characters.
 */
public class Base64Encoder extends OutputStream {
    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * ALPHABET has 64 entries, so MASK is 63 and keeps each index to six bits.
     */
    private static final int MASK = ALPHABET.length - 1;
    private static final char PAD = '=';

    private final char[] encodedBytes = new char[4];
    private int index;
    private int line;

    private final Writer output;

    private final byte[] rawBytes = new byte[3];

    public Base64Encoder(final Writer output) {
        this.output = output;
    }

    private void internalFlush() throws IOException {
        if (index == 0) {
            return;
        }

        // Zero-fills the unused bytes of a partial group so their bits add nothing to the
        // characters that are kept.
        for (int i = index; i < 3; ++i) {
            rawBytes[i] = 0;
        }

        final int chunk0 = rawBytes[0] & 0xff;
        final int chunk1 = rawBytes[1] & 0xff;
        final int chunk2 = rawBytes[2] & 0xff;

        // Example "Man" (77, 97, 110): 77>>2=19 gives 'T', (1232|6)&63=22 gives 'W', (388|1)&63=5
        // gives 'F', and 110&63=46 gives 'u', so the output is "TWFu".
        encodedBytes[0] = ALPHABET[chunk0 >> 2 & MASK];
        encodedBytes[1] = ALPHABET[(chunk0 << 4 | chunk1 >> 4) & MASK];
        // One leftover byte yields two characters plus "==", and two leftover bytes yield three
        // characters plus "=".
        encodedBytes[2] = index >= 2 ? ALPHABET[(chunk1 << 2 | chunk2 >> 6) & MASK] : PAD;
        encodedBytes[3] = index == 3 ? ALPHABET[chunk2 & MASK] : PAD;

        index = 0;
        ++line;

        output.write(encodedBytes, 0, 4);
    }

    @Override
    public final void write(final int b) throws IOException {
        rawBytes[index] = (byte) b;

        ++index;
        if (index == 3) {
            internalFlush();

            if (line >= 20) {
                line = 0;
            }
        }
    }

    @Override
    public final void close() throws IOException {
        // Flushes only a pending partial group; if index is 0, nothing is written.
        internalFlush();
    }
}

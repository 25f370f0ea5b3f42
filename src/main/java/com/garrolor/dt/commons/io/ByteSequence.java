/*
 * Holds a growable-length view over a fixed byte array, starting at an offset. Appends are
 * silently truncated to the remaining array capacity. Sub-sequences share the same backing array
 * rather than copying it, so bytes written through one view are visible through any other view
 * over that range. Each view keeps its own length.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.lang.MathUtils;
import com.garrolor.dt.commons.lang.NativeUtils;
import com.garrolor.dt.commons.logging.LogHelper;

public class ByteSequence {
    private final byte[] theBytes;
    private final int theOffset;
    private int theLength;

    public ByteSequence(int capacity) {
        this(0, 0, new byte[capacity]);
    }

    private ByteSequence(int offset, int size, byte[] bytes) {
        this.theOffset = offset;
        // Clamps the length to the bytes available after offset; for example, offset 8 in a
        // 10-byte array caps the length at 2.
        this.theLength = Math.min(size, bytes.length - offset);
        this.theBytes = bytes;
    }

    public final void add(byte... b) {
        add(b, 0, b.length);
    }

    public final void add(byte[] b, int offset, int length) {
        int pos = getPos(this.theLength);
        // Copies the smallest of the requested length, the free space in the backing array, and
        // the bytes left in b; for example, with capacity 10, adding 12 bytes stores only 10, and
        // the excess is dropped without an error.
        int len = MathUtils.min(length, this.theBytes.length - pos, b.length - offset);
        for (int i = 0; i < len; ++i) {
            this.theBytes[pos + i] = b[offset + i];
            this.theLength++;
        }
    }

    public final void add(ByteSequence sequence) {
        for (int i = 0; i < sequence.length(); i++) {
            // Appends one byte at a time, so this also stops silently once the backing array is
            // full.
            add(sequence.getByte(i));
        }
    }

    public final void clear() {
        // Only the length is reset; old bytes stay in the array and are overwritten by later adds.
        this.theLength = 0;
    }
    /**
     *
     * @param name name of dump
     */
    public final void dump(String name) {
        if (LogHelper.isDebugEnabled(this)) {
            final StringBuilder sb = new StringBuilder();
            LogHelper.debug(this, NativeUtils.dump(name, toBytes(), sb).toString());
        }
    }

    public final byte getByte(int i) {
        return this.theBytes[getPos(i)];
    }

    public final int getInt(int offset, int[] byteOrder) {
        return NativeUtils.toInt(this.theBytes, getPos(offset), byteOrder);
    }

    public final boolean isEmpty() {
        if (this.theLength == 0) {
            return true;
        }
        return false;
    }

    public final int length() {
        return this.theLength;
    }

    private int getPos(int index) {
        return this.theOffset + index;
    }

    public final ByteSequence subSequence(int offset) {
        // Shares theBytes; the new view's length is the rest of this sequence after offset,
        // clamped by the constructor.
        return new ByteSequence(getPos(offset), this.theLength - offset, this.theBytes);
    }

    public final ByteSequence subSequence(int offset, int length) {
        return new ByteSequence(getPos(offset), length, this.theBytes);
    }

    /**
     * @return sum of all bytes in a sequence
     */
    public final byte sumBytes() {
        // Summed in a byte, so the result wraps modulo 256; for example, 0x80 + 0x80 gives 0.
        byte sum = 0;
        for (int i = this.theOffset; i < this.theOffset + this.theLength; i++) {
            sum += this.theBytes[i];
        }
        return sum;
    }

    public final byte[] toBytes() {
        // Returns a fresh copy of just the visible range, so changing it does not affect the
        // backing array.
        final byte[] copy = new byte[length()];
        System.arraycopy(this.theBytes, this.theOffset, copy, 0, this.theLength);
        return copy;
    }
}

/*
 * Growable byte buffer. set writes bytes at any position and enlarges the backing array when
 * needed, and size tracks the highest position written so far plus one, so add appends after it.
 * Gaps left by writing past the end read as zero.
 */
package com.garrolor.dt.commons.lang;

public class ByteArrayWrapper {

    private byte[] array;

    private final int increment;

    private int size;

    public ByteArrayWrapper() {
        this(0, 0);
    }

    public ByteArrayWrapper(final int initialSize, final int increment) {
        this.increment = increment;
        this.array = new byte[initialSize];
    }

    public final void add(final byte... values) {
        set(this.size, values);
    }

    public final byte get(final int position) {
        return this.array[position];
    }

    public final byte[] getArray() {
        return getArray(1);
    }

    public final byte[] getArray(final int alignment) {
        final int dataSize = size();
        final int mod = dataSize % alignment;
        // Pads the copy with zero bytes up to a multiple of alignment: 5 bytes with alignment 4
        // give 8. An alignment of 0 throws ArithmeticException.
        final int trimmedSize = mod == 0 ? dataSize : dataSize + (alignment - mod);

        final byte[] trimmed = new byte[trimmedSize];
        System.arraycopy(this.array, 0, trimmed, 0, dataSize);

        return trimmed;
    }

    public final void set(final int position, final byte... values) {
        ensureSize(position, values.length);
        System.arraycopy(values, 0, this.array, position, values.length);

        this.size = Math.max(this.size, position + values.length);
    }

    public final int size() {
        return this.size;
    }

    protected final int getIncrement() {
        return this.increment;
    }

    private void ensureSize(final int position, final int dataSize) {
        final int currentLength = this.array.length;

        if (currentLength > position + dataSize) {
            return;
        }

        // Grows by at least the needed end position rather than by the shortfall: length 4,
        // increment 0 and 2 bytes written at 4 give 4 + 6 = 10.
        final byte[] newArray = new byte[currentLength + Math.max(getIncrement(), position + dataSize)];
        System.arraycopy(this.array, 0, newArray, 0, currentLength);
        this.array = newArray;
    }
}

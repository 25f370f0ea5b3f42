package com.garrolor.dt.mdev.welli.api;

import java.util.Arrays;

/**
 * <p>
 * Just a very simple implementation of a ring buffer of primitive bytes tailored for the needs required
 * in {@link AbstractSpotMeter#doMeasureTriggered(com.garrolor.dt.comm.api.Comm)}.<br />
 * It starts with a custom array of <code>size</code> elements.<br />
 * If adding an element when the buffer is full, the oldest element is getting overwritten.
 * </p>
 */
public class ByteRingBuffer {
  private byte[] buffer;
  /**
   * The next slot to write; once the buffer has wrapped it is also the oldest byte, which getAt(0)
   * returns. Size must be positive.
   */
  private int position;

  public ByteRingBuffer(final int size) {
    buffer = new byte[size];
    position = 0;
  }

  public ByteRingBuffer(final byte[] values) {
    buffer = new byte[values.length];
    position = 0;
    addAll(values);
  }

  public final void add(final byte value) {
    buffer[position] = value;
    position = computeInternalPosition(1);
  }

  public final void addAll(final byte[] values) {
    for (final byte value : values) {
      add(value);
    }
  }

  private int computeInternalPosition(final int index) {
    return (position + index) % buffer.length;
  }

  public final byte getAt(final int index) {
    return buffer[computeInternalPosition(index)];
  }

  /**
   * Returns bytes oldest first: size 4 after adding 1 to 5 holds [5,2,3,4] with position 1 and
   * gives [2,3,4,5]. Unwritten slots appear as zeros.
   */
  public final byte[] toArray() {
    final int size = buffer.length;
    final int headCount = size - position;
    final int tailCount = position;

    final byte[] resultArray = new byte[size];

    System.arraycopy(buffer, position, resultArray, 0, headCount);
    System.arraycopy(buffer, 0, resultArray, headCount, tailCount);

    return resultArray;
  }

  @Override
  public final String toString() {
    return Arrays.toString(toArray());
  }
}

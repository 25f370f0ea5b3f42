/*
 * A lookup table maps one integer signal value to another; linear builds one that rescales by bit
 * shifting.
 */
package com.garrolor.dt.commons.monitor.feature;

/**
 * A simple lookup-table-interface for signal values.
 */
public interface LUT {

  static LUT linear(int inputBits, int outputBits) {
    final int maxInput = (1 << inputBits) - 1;

    return (input) -> {
      if (input < 0 || input > maxInput) {
        throw new IllegalArgumentException(String.format("Input (%d) must be between 0 and %d", input, maxInput));
      }

      // For example, 8 input bits and 10 output bits give a shift of 2, so 255 becomes 1020; with
      // 6 output bits, 255 shifts right to 63.
      int shift = outputBits - inputBits;

      if (shift == 0) {
        return input;
      }
      if (shift > 0) {
        return input << shift;
      }
      return input >>> -shift;
    };
  }

  public int output(int input);
}

/*
 * A single-channel look-up table. The high input bits select an entry, and the low interpolation
 * bits interpolate linearly toward the next entry. Inputs outside 0..maxInput are clamped with a
 * warning. linear builds a table rising evenly from 0 to the spec's maximum output.
 */
package com.garrolor.dt.commons.monitor.feature;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.Arrays;

public class SimpleLUT implements LUT {
  private final int[] output;
  private final int interpolationBits;
  private final int maxAddress;
  private final int interpolationMask;
  private final int maxInput;

  public SimpleLUT(final int addressBits, final int interpolationBits, final int... output)
      throws IllegalArgumentException {
    // The array must hold exactly 2^addressBits entries or one more; any other length is rejected
    // below.
    int additionalEntries = output.length - (1 << addressBits);
    this.interpolationBits = interpolationBits;
    this.output = Arrays.copyOf(output, output.length);
    this.maxAddress = output.length - 1;
    this.interpolationMask = (1 << interpolationBits) - 1;

    if (additionalEntries == 0) {
      // Without an extra entry the last entry's input is the top, e.g. 16 entries with 4 bits give
      // 15 << 4 = 240.
      this.maxInput = maxAddress << interpolationBits;
    } else if (additionalEntries == 1) {
      // With an extra entry, 17 entries with 4 bits give (16 << 4) − 1 = 255, so the extra entry's
      // own address is never an input.
      this.maxInput = (maxAddress << interpolationBits) - 1;
    } else {
      throw new IllegalArgumentException(String.format(
          "Length of output array (%d) does not fit to %d address bits", output.length, addressBits));
    }
  }

  public SimpleLUT(LUTSpec lutSpec, int... output) {
    this(lutSpec.getAddressBits(), lutSpec.getAddressInterpolationBits(), output);
  }

  public static SimpleLUT linear(final LUTSpec lutSpec) {
    int entries = lutSpec.getNumberOfEntries();
    final int[] output = new int[entries];

    int max = lutSpec.maxOutput();
    // The rounded step is used only for tables with an extra entry; the values are capped at max.
    final int factor = (int) Math.round((double) max / (entries - 1));
    for (int i = 0; i < entries - 1; i++) {
      if (lutSpec.hasAdditionalEntry()) {
        output[i] = Math.min(i * factor, max);
      } else {
        output[i] = (int) Math.round((double) max * i / (entries - 1));
      }
    }

    assert output[entries - 2] < max;

    // The last entry is always max, whatever the rounding gave.
    output[entries - 1] = max;

    return new SimpleLUT(lutSpec.getAddressBits(), lutSpec.getAddressInterpolationBits(), output);
  }

  /**
   * Returns the maximum input value. Every value greater than this will use the maximum input to calculate the output
   * value. This value is in the range of the input.
   * 
   * @return the maximum input
   */
  public int getMaxInput() {
    return maxInput;
  }

  @Override
  public final int output(final int input) {
    int validatedInput = validateInput(input);
    // Example with 4 interpolation bits: input 37 gives addr 2 and rem 5, so the result lies 5/16
    // of the way from entry 2 to entry 3.
    int addr = validatedInput >> interpolationBits;
    int out1 = output[addr];
    int rem = validatedInput & interpolationMask;

    if (rem == 0) {
      return out1;
    } else {
      int out2 = output[addr + 1];
      int in1 = addr << interpolationBits;
      // Capping at maxInput makes the last segment of a table with an extra entry span 15 inputs
      // rather than 16, so maxInput maps exactly onto the extra entry.
      int in2 = Math.min((addr + 1) << interpolationBits, maxInput);

      return out1 + (int) Math.round((double) ((out2 - out1) * rem) / ((in2) - in1));
    }
  }

  /**
   * Returns the internal array itself, not a copy, so callers must not modify it.
   */
  int[] output() {
    return output;
  }

  private int validateInput(int input) {
    int minInput = 0;

    if (input < minInput) {
      LogHelper.warn(this, "Input '%d' is smaller then allowed minimum input '%d' => use minimum", input, minInput);
      return minInput;
    } else if (input > maxInput) {
      LogHelper.warn(this, "Input '%d' is greater then allowed maximum input '%d' => use maximum", input, maxInput);
      return maxInput;
    }

    return input;
  }

}

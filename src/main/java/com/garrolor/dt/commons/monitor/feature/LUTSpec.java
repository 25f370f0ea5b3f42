/*
 * Describes the shape of a look-up table: the address bits that index its entries, the low input
 * bits interpolated between neighbouring entries, whether one extra entry follows the last
 * power-of-two address, the output depth and a variation flag. maxInput and getNumberOfEntries
 * derive the input range and table length from these fields. fromGctFormat works backwards from a
 * table size and checks the result against that size.
 */
package com.garrolor.dt.commons.monitor.feature;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;

import net.jcip.annotations.Immutable;

@Immutable
public final class LUTSpec implements MaxInput, MaxOutput {
  private final int addressBits;
  private final int addressInterpolationBits;
  private final boolean additionalEntry;
  private final GctOutputDepth outputDepth;
  private final boolean variationEnabled;

  public LUTSpec(final int addressBits, final int addressInterpolationBits, final boolean additionalEntry,
      final GctOutputDepth outputDepth) {
    this(addressBits, addressInterpolationBits, additionalEntry, outputDepth, true);
  }

  public LUTSpec(final int addressBits, final int addressInterpolationBits, final boolean additionalEntry,
      final GctOutputDepth outputDepth, final boolean variationEnabled) {
    this.addressBits = addressBits;
    this.addressInterpolationBits = addressInterpolationBits;
    this.additionalEntry = additionalEntry;
    this.outputDepth = outputDepth;
    this.variationEnabled = variationEnabled;
  }

  public LUTSpec(final int addressBits, final int addressInterpolationBits, final GctOutputDepth outputDepth) {
    this(addressBits, addressInterpolationBits, outputDepth, true);
  }

  public LUTSpec(final int addressBits, final int addressInterpolationBits, final GctOutputDepth outputDepth,
      final boolean variationEnabled) {
    // An extra entry is inferred only when an address width below 8 bits is interpolated, e.g. 4
    // address bits with 4 interpolation bits give 17 entries and a maximum input of 255.
    this(addressBits, addressInterpolationBits, addressBits < 8 && addressInterpolationBits > 0, outputDepth,
        variationEnabled);
  }

  public static LUTSpec fromGctFormat(final GctFormat gctFormat) {
    int sizeOfLUT = gctFormat.getSize();
    // Integer part of log2 of the size, e.g. 4 for a size of 17.
    int addressBits = (int) (Math.log(sizeOfLUT) / Math.log(2));
    // A size under 256 that is not a power of two is read as a power-of-two table plus one extra
    // entry.
    boolean additionalEntry = sizeOfLUT < 256 && sizeOfLUT != (1 << addressBits);
    int interpolationBits;
    // Sizes of the form 2^a, or 2^a + 1 with an extra entry, get enough interpolation bits to
    // reach 8 input bits in total, e.g. 17 gives 4 address and 4 interpolation bits.
    if (sizeOfLUT == ((1 << addressBits) + (additionalEntry ? 1 : 0))) {
      interpolationBits = Math.max(0, 8 - addressBits);
    } else {
      // Other sizes are taken as (2^a − 1)·2^i + 1, where a + i is one above the floored log2, so
      // 2^(a+i) − size + 1 equals 2^i; e.g. 1021 gives 1024 − 1021 + 1 = 4, so i = 2, a = 8 and
      // maxInput is 1020.
      interpolationBits = (1 << (addressBits + 1)) - sizeOfLUT + 1;
      interpolationBits = (int) (Math.log(interpolationBits) / Math.log(2));
      addressBits = addressBits + 1 - interpolationBits;
    }

    LUTSpec spec = new LUTSpec(addressBits, interpolationBits, additionalEntry, gctFormat.getOutputDepth());

    if (sizeOfLUT < 256) {
      if (spec.maxInput() != 255 && spec.getNumberOfEntries() != sizeOfLUT) {
        throw new IllegalArgumentException(String.format(
            "For a size (=%d) < 256 the maxInput (=%d) must be 255 and the number of entries (=%d) must be equal to the size.",
            sizeOfLUT, spec.maxInput(), spec.getNumberOfEntries()));
      }
    } else {
      // From 256 up, every input from 0 to size − 1 must be reachable, so the size must equal
      // maxInput + 1.
      if (sizeOfLUT != spec.maxInput() + 1) {
        throw new IllegalArgumentException(
            String.format("For a size (=%d) >= 256, the maximum input (=%d) must be size - 1", sizeOfLUT,
                spec.maxInput()));
      }
    }

    return spec;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    LUTSpec other = (LUTSpec) obj;
    if (additionalEntry != other.additionalEntry) {
      return false;
    }

    if (addressBits != other.addressBits) {
      return false;
    }

    if (addressInterpolationBits != other.addressInterpolationBits) {
      return false;
    }

    // A null output depth equals only another null output depth.
    if (outputDepth == null) {
      if (other.outputDepth != null) {
        return false;
      }
    } else if (!outputDepth.equals(other.outputDepth)) {
      return false;
    }

    if (variationEnabled != other.variationEnabled) {
      return false;
    }

    return true;
  }

  public int getAddressBits() {
    return addressBits;
  }

  public int getAddressInterpolationBits() {
    return addressInterpolationBits;
  }

  public int getInputBits() {
    return addressBits + addressInterpolationBits;
  }

  /**
   * One entry per address value plus the optional extra one, e.g. 16 + 1 = 17.
   */
  public int getNumberOfEntries() {
    int entries = 1 << addressBits;
    if (additionalEntry) {
      entries++;
    }

    return entries;
  }

  public GctOutputDepth getOutputDepth() {
    return outputDepth;
  }

  public boolean hasAdditionalEntry() {
    return additionalEntry;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the same five fields as equals, with the usual boolean hash constants, so equal specs
    // get equal hashes.
    result = prime * result + (additionalEntry ? 1231 : 1237);
    result = prime * result + addressBits;
    result = prime * result + addressInterpolationBits;
    result = prime * result + ((outputDepth == null) ? 0 : outputDepth.hashCode());
    result = prime * result + (variationEnabled ? 1231 : 1237);
    return result;
  }

  public boolean isVariationEnabled() {
    return variationEnabled;
  }

  @Override
  public int maxInput() {
    // With the extra entry the whole range of addressBits + interpolation bits is usable; without
    // it, the top input is the last entry's address shifted up, e.g. 8 and 2 bits give 255 << 2 =
    // 1020.
    if (additionalEntry) {
      return (1 << (addressBits + addressInterpolationBits)) - 1;
    } else {
      return (((1 << addressBits) - 1) << addressInterpolationBits);
    }
  }

  @Override
  public int maxOutput() {
    // Depends on outputDepth, so a spec built with a null depth cannot answer this.
    return outputDepth.getMaxAbsoluteDrivingLevel();
  }

  @Override
  public String toString() {
    return new StringBuilder().append("LUTSpec [addressBits=").append(addressBits).append(", addressInterpolationBits=")
        .append(addressInterpolationBits).append(", additionalEntry=").append(additionalEntry)
        .append(", outputDepth=").append(outputDepth).append(", variationEnabled=").append(variationEnabled).append("]")
        .toString();
  }
}

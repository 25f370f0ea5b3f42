package com.garrolor.dt.commons.monitor.feature;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.quality.lut.LookUpTableRecent;

import java.util.Arrays;

/**
 * Holds either one table shared by all three colours or one table per colour, in colour order.
 */
public class LUTBlock implements ImageSignalBlock, LookUpTableRecent {

  private final LUTSpec spec;
  private final SimpleLUT[] luts;

  public LUTBlock(final SimpleLUT lut, final LUTSpec spec) {
    this(new SimpleLUT[] { lut }, spec);
  }

  public LUTBlock(final SimpleLUT[] luts, final LUTSpec spec) {
    this.spec = spec;
    // Only one or three tables are expected. Callers pick a table with min(i, length - 1), so a
    // single table serves every colour.
    assert luts.length == 1 || luts.length == 3;
    // The array is copied, so later changes to the caller's array do not affect this block. The
    // SimpleLUT objects themselves are shared.
    this.luts = Arrays.copyOf(luts, luts.length);
  }

  public static LUTBlock create(final LUTSpec spec, final int[] lut) {
    return create(spec, new int[][] { lut });
  }

  public static LUTBlock create(final LUTSpec spec, final int[][] lut) {
    SimpleLUT[] simpleLUTs = new SimpleLUT[lut.length];
    for (int i = 0; i < simpleLUTs.length; i++) {
      simpleLUTs[i] = new SimpleLUT(spec, lut[i]);
    }

    return new LUTBlock(simpleLUTs, spec);
  }

  public static LUTBlock linear(final LUTSpec spec) {
    return new LUTBlock(new SimpleLUT[] { SimpleLUT.linear(spec) }, spec);
  }

  /**
   * Applies the look-up-table to the given {@link ImageSignal}.
   * 
   * <p>Make sure that the first index in {@code luts} is the first colour. Otherwise the colours will
   * have a wrong order!</p>
   * 
   * <p>If {@code luts} contains only one look-up-table it is used for all three colours.</p>
   * 
   * @param signal
   * @return the {@link ImageSignal} after applying the look-up-table
   */
  @Override
  public final ImageSignal apply(final ImageSignal signal) {
    int colour1 = luts[0].output(signal.getValue1());
    // With one table, min(1, 0) = 0, so the first table also drives the second and third colour.
    int colour2 = luts[Math.min(1, luts.length - 1)].output(signal.getValue2());
    int colour3 = luts[Math.min(2, luts.length - 1)].output(signal.getValue3());

    return new ImageSignal(colour1, colour2, colour3, signal.getPosition());
  }

  /**
   * Returns the look-up-table; the {@code gctFormat} is only checked against the spec by assertions.
   * 
   * @param gctFormat
   * @return the look-up-table
   */
  @Override
  public final int[][] calculateGct(GctFormat gctFormat) {
    // These checks run only with assertions enabled; otherwise any format returns the table
    // unchanged.
    assert gctFormat.getSize() == (1 << spec.getAddressBits());
    assert gctFormat.getOutputDepth().getMaxAbsoluteDrivingLevel() == spec.maxOutput();

    return getLUT();
  }

  public final int[][] getLUT() {
    int[][] result = new int[3][];
    // The rows are the tables' own arrays. With a single table all three rows are the same array.
    result[0] = luts[0].output();
    result[1] = luts[Math.min(1, luts.length - 1)].output();
    result[2] = luts[Math.min(2, luts.length - 1)].output();

    return result;
  }
}

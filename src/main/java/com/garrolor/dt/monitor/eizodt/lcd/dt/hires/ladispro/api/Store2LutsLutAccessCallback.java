/*
 * Manages two lookup tables per storage slot: a 10-bit table at the slot's position and an 8-bit
 * table 32 positions later. readLutRawData fetches both and returns them joined, with the 10-bit
 * data first. writeLutRawData takes that same joined layout, splits it, and writes the 8-bit part
 * first. storeLut computes one GCT in the 8-bit format, widened by the size-fixing function given
 * to the superclass, and one in the programming format. It stores them in the same order. In both
 * write paths the storage position on the shared identifier is changed before each provider call
 * and is left at the base position afterwards. getCurrentLutStorageOffset reads the colour depth
 * on every call to decide which of the two tables is active.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.lang.ThrowingBiConsumer;
import com.garrolor.dt.commons.lang.ThrowingConsumer;
import com.garrolor.dt.commons.lang.ThrowingFunction;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.color.ColorDepth;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.DefaultHiresLutAccessCallback;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResLutIdentifier;

import java.io.IOException;
import java.util.Arrays;

public class Store2LutsLutAccessCallback extends DefaultHiresLutAccessCallback {

    /**
     * Distance from a slot's 10-bit table to its 8-bit table, used by every read, write and store
     * here.
     */
    private static final int OFFSET_8_BIT = 32;

    /**
     * Expected raw length of the 8-bit table, 3 * 1024 = 3072 values.
     */
    private static final int LUT_RAW_SIZE_8BIT = 3 * 1024;

    /**
     * Read on each getCurrentLutStorageOffset call, not cached.
     */
    final private Reader.Read<ColorDepth> colorDepthSelector;

    /**
     * Format used only for the 8-bit GCT in storeLut.
     */
    final private GctFormat gctFormat8Bit;

    public Store2LutsLutAccessCallback(final int size,
                                       final GctFormat gctFormat8Bit,
                                       final Reader.Read<ColorDepth> colorDepthSelector,
                                       final GctFormat gctFormatForProgramming) {
        // The lambda becomes the superclass's size-fixing function, reached again through
        // getFixLutSize() in storeLut.
        super(size, true, gctFormatForProgramming,
                // Expands a smaller LUT to the given size by repeating each entry
                oldLut -> {
                    // Takes the length of channel 0 for all channels, so every channel is assumed
                    // to have the same length and at least one channel must exist.
                    final int oldSize = oldLut[0].length;
                    // The input array itself is returned here, not a copy.
                    if (oldSize == size) {
                        return oldLut;
                    } else {
                        // Derives the bit count with logarithms and confirms a power of two by
                        // shifting back, for example 1024 gives 10 and 1 << 10 == 1024, whereas
                        // 1000 gives 9 and 512 != 1000, so it throws.
                        final int outputBits = (int) (Math.log(size) / Math.log(2));
                        if (1 << outputBits != size) {
                            throw new IllegalArgumentException(
                                    String.format("Invalid size (%d) of LUT data", size));
                        }
                        final int inputBits = (int) (Math.log(oldSize) / Math.log(2));
                        if (1 << inputBits != oldSize) {
                            throw new IllegalArgumentException(
                                    String.format("Invalid size (%d, args) of old LUT data", oldSize));
                        }
                        // Shrinking is refused, because repeat would fall below one.
                        if (inputBits > outputBits) {
                            throw new IllegalArgumentException(
                                    String.format("Input bits (%d) must not be greater then output bits (%d)",
                                            inputBits, outputBits));
                        }
                        // Example: old size 256 (8 bits) and size 1024 (10 bits) give repeat 4, so
                        // entry i fills indices 4i to 4i+3.
                        final int repeat = 1 << (outputBits - inputBits);
                        final Word[][] newLut = new Word[oldLut.length][size];
                        for (int c = 0; c < oldLut.length; c++) {
                            for (int i = 0; i < oldLut[c].length; i++) {
                                Arrays.fill(newLut[c], i * repeat, (i + 1) * repeat, oldLut[c][i]);
                            }
                        }
                        return newLut;
                    }
                });
        this.gctFormat8Bit = gctFormat8Bit;
        this.colorDepthSelector = colorDepthSelector;
    }

    @Override
    final public int getCurrentLutStorageOffset() throws IOException {
        // Any value other than _8BIT, null included, selects the 10-bit table at offset 0.
        if (ColorDepth._8BIT.equals(colorDepthSelector.read())) {
            return OFFSET_8_BIT;
        } else {
            return 0;
        }
    }

    @Override
    public final int[] readLutRawData(final int storagePosition,
                                      final ThrowingFunction<Integer, int[]> readLutProvider)
            throws IOException {
        // reading the 10 bit LUT
        final int[] lut10Bit = readLutProvider.apply(storagePosition);
        // The 10-bit length is half of getLutMemorySize(), through getRawSize10Bit.
        if (lut10Bit.length != getRawSize10Bit()) {
            throw new IOException(
                    String.format("Length of LUT is %d, expected %d", lut10Bit.length, getRawSize10Bit()));
        }

        // reading the 8 bit LUT separately
        final int[] lut8Bit = readLutProvider.apply(storagePosition + OFFSET_8_BIT);
        if (lut8Bit.length != LUT_RAW_SIZE_8BIT) {
            throw new IOException(
                    String.format("Length of LUT is %d, expected %d", lut8Bit.length, LUT_RAW_SIZE_8BIT));
        }

        // merge the 8 bit and the 10 bit
        final int[] luts = new int[lut8Bit.length + lut10Bit.length];
        // The result holds the 10-bit values followed by the 8-bit values, which is the layout
        // writeLutRawData splits again.
        System.arraycopy(lut10Bit, 0, luts, 0, lut10Bit.length);
        System.arraycopy(lut8Bit, 0, luts, lut10Bit.length, lut8Bit.length);
        return luts;
    }

    @Override
    public final void storeLut(final Integer storagePosition,
                               final ProgrammableLookUpTable<HiResLutIdentifier> lut,
                               final ThrowingConsumer<Word[][]> storeLutProvider)
            throws IOException {

        // Calculate the GCT and store it
        final GctFormat gctFormatForProgramming = getGctFormatForProgramming();
        // A FunctionException from calculateGct in either step becomes an IOException, which can
        // leave the 8-bit table stored but not the 10-bit one.
        try {
            // 8 bit LUT will be the second LUT, therefore the offset is added
            final HiResLutIdentifier lutIdentifier = lut.getLutIdentifier();
            // The offset is set on the shared identifier before accept, so the 8-bit data goes to
            // position + 32.
            lutIdentifier.setStoragePosition(storagePosition.longValue() + (long) OFFSET_8_BIT);
            // Only the 8-bit GCT goes through the size-fixing function, which widens it to the
            // configured size.
            storeLutProvider.accept(getFixLutSize().apply(lut.calculateGct(gctFormat8Bit)));

            final Word[][] lutData10Bit = lut.calculateGct(gctFormatForProgramming);
            // 8 bit LUT will be the second LUT, therefore overwriting the 10 bit lut is fine here
            lutIdentifier.setStoragePosition(storagePosition.longValue());
            // The identifier was reset to the base position just before, so the 10-bit data goes
            // to the slot itself.
            storeLutProvider.accept(lutData10Bit);
        } catch (final FunctionException e) {
            throw new IOException("Interpolation of the gct failed", e);
        }
    }

    @Override
    public final void writeLutRawData(final HiResLutIdentifier lutIdentifier,
                                      final int[] lutRawData,
                                      final ThrowingBiConsumer<int[], HiResLutIdentifier> writeLutRawDataProvider)
            throws IOException {

        // Expects exactly 3072 values plus half of getLutMemorySize(), in the layout
        // readLutRawData produces.
        if (lutRawData.length != LUT_RAW_SIZE_8BIT + getRawSize10Bit()) {
            throw new IOException(String.format("Length of LUTs is %d, expected %d", lutRawData.length,
                    LUT_RAW_SIZE_8BIT + getLutRamSize()));
        }

        final Integer storagePosition = lutIdentifier.getStoragePosition().intValue();

        // 8 bit LUT will be the second LUT, therefore the offset is added
        final int[] lutRawData8Bit = new int[LUT_RAW_SIZE_8BIT];
        // The 8-bit part starts right after the 10-bit values.
        System.arraycopy(lutRawData, getRawSize10Bit(), lutRawData8Bit, 0, lutRawData8Bit.length);
        // The identifier is moved to position + 32 for the first write and set back to the base
        // before the second.
        lutIdentifier.setStoragePosition(storagePosition.longValue() + (long) OFFSET_8_BIT);
        writeLutRawDataProvider.accept(lutRawData8Bit, lutIdentifier);

        // 8 bit LUT will be the second LUT, therefore overwriting the 10 bit lut is fine here
        final int[] lutRawData10Bit = new int[getRawSize10Bit()];
        // The first getRawSize10Bit() values form the 10-bit table.
        System.arraycopy(lutRawData, 0, lutRawData10Bit, 0, lutRawData10Bit.length);
        lutIdentifier.setStoragePosition(storagePosition.longValue());
        writeLutRawDataProvider.accept(lutRawData10Bit, lutIdentifier);
    }

    /**
     * Half of getLutMemorySize(); the check, the copies and the read length here all use this
     * value for the 10-bit part.
     */
    private int getRawSize10Bit() {
        return getLutMemorySize() / 2;
    }
}

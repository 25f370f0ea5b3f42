package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.lang.ByteUtils;

/**
 *
 * Generator for SCD 56800 Correction Block.
 *
 */
public class Scd56800CorrectionBlockGenerator extends AbstractCorrectionBlockGenerator {

    private static final long serialVersionUID = 1L;

    /**
     * The width of each block.
     * The width is divided in half, because the correction block will be split into 4 blocks in each half of the picture.
     */
    private final int partWidth;

    /**
     * Constructor.
     *
     * @param width
     *            the picture width
     *
     * @param height
     *            the picture height
     */
    public Scd56800CorrectionBlockGenerator(final int width, final int height) {
        super(4, width, height);
        // This is integer division, so an odd width drops one column.
        this.partWidth = getWidth() / 2;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final Integer getTestpatternDataWidth() {
        return getWidth();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void put(final int x, final int y, final double value, final int layer) {

        final int width = getWidth();
        final int height = getHeight();

        final boolean top = y < (height / 2);
        final int blockNumber;
        final int blockX;
        final int part;

        // The width is cut into four strips. The left two fill part 0 and the right two part 1,
        // and the top or bottom half selects blocks 0 and 1 or blocks 2 and 3.
        if (x < (width / 4)) {
            part = 0;
            blockNumber = top ? 0 : 2;
            blockX = x;
        } else if (x < (width / 2)) {
            part = 0;
            blockNumber = top ? 1 : 3;
            blockX = x - (width / 4);
        } else if (x < (0.75 * width)) {
            part = 1;
            blockNumber = top ? 0 : 2;
            blockX = x - (width / 2);
        } else {
            part = 1;
            blockNumber = top ? 1 : 3;
            blockX = x - ((3 * width) / 4);
        }

        final int blockY = top ? y : (y - (height / 2));

        addValueToBlock(blockNumber, blockX, blockY, createParameterValue(value), part);
    }

    /**
     * Puts the given value into the correct place in the correction block.
     *
     * @param blockNumber
     *            the index of the block to add to.
     * @param blockX
     *            the x-coordinate inside the block
     * @param blockY
     *            the y-coordinate inside the block
     * @param value
     *            the value to set.
     * @param part
     *            the part (0 or 1) selected.
     */
    private void addValueToBlock(final int blockNumber, final int blockX, final int blockY, final int value, final int part) {
        // Each block row holds partWidth / 2 values. Width 1920 gives partWidth 960, so blockX 3
        // at blockY 2 gives index 3 + 2 * 960 / 2 = 963.
        final int blockIndex = blockX + ((blockY * this.partWidth) / 2);
        final boolean oddIndex = (blockIndex % 2) != 0;
        // Two neighbouring values share four bytes, laid out as low even, low odd, high even, high
        // odd. Index 4 goes to bytes 16 and 18, and index 5 to bytes 17 and 19.
        final int targetIndex = (4 * (oddIndex ? (blockIndex - 1) : blockIndex)) + (oddIndex ? 1 : 0);
        getCorrectionBlocks()[blockNumber][getCorrectedIndex(targetIndex, part)] = ByteUtils.lowByte(value);
        getCorrectionBlocks()[blockNumber][getCorrectedIndex(targetIndex + 2, part)] = ByteUtils.highByte(value);
    }

    /**
     * Returns the corrected index for the given index. Corrections will be done because of the 2 parted block (interleaved).
     *
     * @param index
     *            the uncorrected index.
     * @param part
     *            the part to calculate.
     *
     * @return the corrected index.
     */
    private int getCorrectedIndex(final int index, final int part) {
        // Runs of partWidth bytes alternate between part 0 and part 1. With partWidth 960, index
        // 1000 lands at 1960 for part 0 and 2920 for part 1.
        return index + ((index / this.partWidth) * this.partWidth) + (part * this.partWidth);
    }
}

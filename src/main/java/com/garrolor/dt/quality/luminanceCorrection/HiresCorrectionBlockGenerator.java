package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.lang.ByteUtils;

/**
 * Correction calculation algorithm for {@linkplain LuminanceCorrection}
 * algorithms. The picture is split into four quadrants, each of them written
 * into its own correction parameter block.
 */
public class HiresCorrectionBlockGenerator extends AbstractCorrectionBlockGenerator {
    private static final long serialVersionUID = 1L;

    /**
     * Create calculator utility with output generator for corrections in byte form.
     *
     * @param width
     *            width of the picture
     * @param height
     *            height of the picture
     */
    public HiresCorrectionBlockGenerator(int width, int height) {
        // Creates four blocks, one per quadrant, each sized width * height bytes.
        super(4, width, height);
    }

    @Override
    public final Integer getTestpatternDataWidth() {
        return getWidth();
    }

    @Override
    public final void put(int x, int y, double value, int layer) {
        int blockX;
        int blockNumber;
        int blockY;

        // Blocks are numbered 0 top-left, 1 bottom-left, 2 top-right and 3 bottom-right.
        if (x < getWidth() / 2) {
            blockX = x;
            if (y < getHeight() / 2) {
                blockNumber = 0;
                blockY = y;
            } else {
                blockNumber = 1;
                blockY = y - getHeight() / 2;
            }
        } else {
            blockX = x - getWidth() / 2;
            if (y < getHeight() / 2) {
                blockNumber = 2;
                blockY = y;
            } else {
                blockNumber = 3;
                blockY = y - getHeight() / 2;
            }
        }

        addValueToBlock(blockNumber, blockX, blockY, createParameterValue(value));
    }

    private void addValueToBlock(int blockNumber, int blockX, int blockY, int value) {
        // The index is taken within the quadrant, whose rows are half the picture width.
        int blockIndex = blockX + blockY * getWidth() / 2;
        // two neighbouring values share one group of four bytes
        boolean oddIndex = blockIndex % 2 != 0;
        // low bytes at offsets 0 and 1, high bytes at offsets 2 and 3
        int targetIndex = 4 * (oddIndex ? blockIndex - 1 : blockIndex)
                + (oddIndex ? 1 : 0);

        // Example: index 6 writes bytes 24 and 26, and index 7 writes bytes 25 and 27.
        getCorrectionBlocks()[blockNumber][targetIndex] = ByteUtils
                .lowByte(value);
        getCorrectionBlocks()[blockNumber][targetIndex + 2] = ByteUtils
                .highByte(value);
    }
}

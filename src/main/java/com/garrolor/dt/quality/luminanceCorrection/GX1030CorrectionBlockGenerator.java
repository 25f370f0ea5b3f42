package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.lang.ByteUtils;

/**
 * Correction block generator for {@linkplain LuminanceCorrection} algorithms on GX1030
 * displays. Each parameter is stored as two bytes (low byte first) and scaled to the
 * range 0..511. Only pixels with even coordinates are used.
 */
public class GX1030CorrectionBlockGenerator extends AbstractCorrectionBlockGenerator {
    private static final long serialVersionUID = 1L;

    /**
     * Create GX1030CorrectionBlockGenerator that generates correction parameters for GX1030.
     * @param width
     *            width of the picture
     * @param height
     *            height of the picture
     */
    protected GX1030CorrectionBlockGenerator(int width, int height) {
        // Blocks are half the picture width. 0.875 maps to parameter 0 and 1.0 maps to 511.
        super(1, width / 2, height, 0x1ff, 0.875);
    }

    @Override
    public final Integer getTestpatternDataWidth() {
        // Always 2048, regardless of the width passed to the constructor.
        return 2048;
    }

    @Override
    public final void put(int x, int y, double value, int layer) {
        final byte[] data = getCorrectionBlocks()[0];
        int offset;
        int cx;

        // only even coordinates are stored
        if (x % 2 != 0 || y % 2 != 0) {
            return;
        }

        // the right half of the picture goes to the second half of the block
        if (x < getWidth()) {
            // getWidth() is already half the picture width, so this branch covers the left half.
            offset = 0;
            cx = x;
        } else {
            offset = data.length / 2;
            cx = x - getWidth();
        }

        int param = createParameterValue(value);
        final byte[] parambytes = new byte[] {
                ByteUtils.lowByte(param),
                ByteUtils.highByte(param) };
        // Odd rows are skipped, so one stored row of getWidth() bytes covers two picture rows. For
        // example, x 4 and y 6 on the left half give position 4 + 3 * getWidth().
        int position = cx + (y / 2) * getWidth() + offset;
        // Writes the low byte at position and the high byte at position + 1.
        System.arraycopy(parambytes, 0, data, position, 2);
    }
}

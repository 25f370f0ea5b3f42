package com.garrolor.dt.quality.luminanceCorrection;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates correction blocks for LaDisPro based luminance correction.
 */
public abstract class AbstractLaDisProCorrectionBlockGenerator extends
        AbstractCorrectionBlockGenerator {

    /** The number of columns of the panel. */
    protected final static int NUMBER_COLUMNS = 64;

    /** The number of lines of the panel. */
    protected final static int NUMBER_LINES = 32;

    private final static int NUMBER_USED_LINES = 26;
    private final static int NUMBER_USED_COLUMNS = 41;
    private static final long serialVersionUID = 1L;

    private final Integer resolutionWidth;

    private final Integer resolutionHeight;

    /** The column positions on the panel. */
    private List<Integer> columns;

    /** The line positions on the panel. */
    private List<Integer> lines;

    private final int numberLayers;

    /**
     * Create a {@link AbstractLaDisProCorrectionBlockGenerator} instance
     * that has the size of the screen.
     *
     * @param resolutionWidth
     *            Resolution width.
     * @param resolutionHeight
     *            Resolution height.
     * @param numberLayers
     *            The number of layers of the panel.
     * @param templateWidth
     *            Multiplier for the number of lines of the correction block.
     */
    public AbstractLaDisProCorrectionBlockGenerator(int resolutionWidth,
            int resolutionHeight, int numberLayers, int templateWidth) {
        // There is one block. Its width is 64 columns per layer and its height is 32 lines per
        // template unit, so 2 layers and template 1 give 128 by 32.
        super(1, NUMBER_COLUMNS * numberLayers, NUMBER_LINES * templateWidth);

        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
        this.numberLayers = numberLayers;
    }

    /**
     * Get the columns.
     * @return The column positions.
     */
    public final List<Integer> getColumns() {
        // Built on the first call and reused afterwards.
        if (columns == null) {
            List<Integer> list = new ArrayList<Integer>(NUMBER_USED_COLUMNS);

            // Positions are evenly spaced from 0 up to just short of the width. With width 2048,
            // 41 columns step by about 49.95, giving 0, 49, 99, ... 1998.
            for (int i = 0; i < NUMBER_USED_COLUMNS; i++) {
                list.add((int) (resolutionWidth
                        / (double) NUMBER_USED_COLUMNS * i));
            }

            columns = list;
        }

        return columns;
    }

    /**
     * Get the lines.
     * @return The line positions.
     */
    public final List<Integer> getLines() {
        if (lines == null) {
            List<Integer> list = new ArrayList<Integer>(NUMBER_USED_LINES);

            // Lines use the same spacing. With height 1536, 26 lines step by about 59.08, giving
            // 0, 59, 118, ... 1476.
            for (int i = 0; i < NUMBER_USED_LINES; i++) {
                list.add((int) (resolutionHeight
                        / (double) NUMBER_USED_LINES * i));
            }

            lines = list;
        }

        return lines;
    }

    /**
     * Reports the screen resolution width, not the block width.
     */
    @Override
    public final Integer getTestpatternDataWidth() {
        return resolutionWidth;
    }

    /**
     * Get the number of layers of the panel.
     *
     * @return The number of layers of the panel.
     */
    protected final int getNumberLayers() {
        return numberLayers;
    }
}

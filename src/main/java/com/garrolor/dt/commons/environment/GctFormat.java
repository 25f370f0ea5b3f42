package com.garrolor.dt.commons.environment;

/**
 * This class represents the graphic card table format.
 */
public class GctFormat {

    /**
     * The GCT size.
     */
    private final int size;

    /**
     * The output depth.
     */
    private final GctOutputDepth outputDepth;

    /**
     * @param size GCT size
     * @param outputDepth output depth
     */
    public GctFormat(final int size, final GctOutputDepth outputDepth) {
        // Stored without validation. outputDepth may be null, and both fields are fixed after
        // construction.
        this.size = size;
        this.outputDepth = outputDepth;
    }

    /**
     * @return the output depth
     */
    public final GctOutputDepth getOutputDepth() {
        return outputDepth;
    }

    /**
     * @return the GCT size.
     */
    public final int getSize() {
        return size;
    }
}

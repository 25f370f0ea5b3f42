package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.math.function.FunctionException;

/**
 * generator class for GCT only
 */
public interface LookUpTableRecent {

    /**
     * Returns the next color calibration table (GCT).
     *
     * @return The gamma color table for the color channels red, green and blue.
     * @param format
     *            defines the format of the GCT, for example size of GCT and depth of GCT.
     * @throws FunctionException
     *             thrown if a problem occurs
     */
    public int[][] calculateGct(GctFormat format) throws FunctionException;

}

package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;

/**
 * A LookupTable is used to map the relative drive level for every color channel. The drive level
 * for every color channel is defined by the inputRelativeDrivingLevel (which represents the current
 * luminance value) and the resulting output drive level is directly correlated with the luminance
 * value. The depth is defined by {@link GctFormat}.
 */
public interface LookUpTable {

    /**
     * Returns the next color calibration table (GCT).
     *
     * @return The gamma color table. The first dim is defined as an array of the three color
     *         channels: red, green and blue. The second dim is the entry index.
     * @throws FunctionException
     *             thrown if a problem occurs
     */
    public Word[][] calculateGct() throws FunctionException;

    /**
     * Returns the next color calibration table (GCT) for a given gctFormat parameter.
     *
     * @param gctFormat
     *            defines the format of the GCT, for example size of GCT and depth of GCT.
     * @return The gamma color table. The first dim is defined as an array of the three color
     *         channels: red, green and blue. The second dim is the entry index.
     * @throws FunctionException
     *             thrown if a problem occurs
     */
    public Word[][] calculateGct(final GctFormat gctFormat) throws FunctionException;

    /**
     * Returns the {@link GctFormat} of {@link #calculateGct()}.
     *
     * @return the gct format.
     */
    public GctFormat getGctFormat();

    /**
     * A monochrome GCT only use the red lut column. green and blue will be ignored.
     *
     * @return a monochrome GCT.
     * @throws FunctionException
     *             thrown when a problem occurs
     */
    public Word[] calculateMonochromeGct() throws FunctionException;

    /**
     * Returns information if the LUT is color or monochrome.
     *
     * @return true if the LUT is color, false if it is monochrome
     * @throws FunctionException
     *             thrown when a problem occurs
     */
    public boolean isColor() throws FunctionException;
}

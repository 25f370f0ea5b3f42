/*
 * Look-up table driven by a gamma model built from its LUT identifier's gamma model data, combined
 * with the given display response function and GCT format; it also exposes that identifier.
 */
package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;

public class DefaultLookUpTable extends GammaModelBasedLookUpTable
        implements
        ProgrammableLookUpTable {

    /** The LutIdentifier */
    private final LutIdentifier lutIdentifier;

    public DefaultLookUpTable(LutIdentifier lutIdentifier,
            DisplayResponseFunction displayResponseFunction, GctFormat gctFormat)
            throws ResourceException {
        // Reading the gamma model data may throw ResourceException, which propagates out of the
        // constructor.
        super(gctFormat, displayResponseFunction, lutIdentifier
                .getGammaModelData().createGammaModel());
        this.lutIdentifier = lutIdentifier;
    }

    @Override
    public final LutIdentifier getLutIdentifier() {
        return lutIdentifier;
    }
}

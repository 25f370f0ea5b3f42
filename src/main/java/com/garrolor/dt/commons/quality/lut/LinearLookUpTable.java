package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;

/**
 * This class provides a linear GammaLookUpTable.
 */
public class LinearLookUpTable extends GammaLookUpTable {
    
    /**
     * Creates a linear GammaLookUpTable.
     *
     * @param gctFormat
     *            the gctFormat for this {@link LinearLookUpTable}.
     * @param minRdl
     *            the minimal relative driving level.
     */
    public LinearLookUpTable(final GctFormat gctFormat, final RelativeDrivingLevel minRdl) {
        // The exponent 1.0 passed to GammaLookUpTable makes the output proportional to the input.
        super(gctFormat, 1.0d /* Linear GCT */, minRdl);
    }

    /**
     * Creates a linear GammaLookUpTable.
     * <p>
     * <strong>Warning! </strong>It is recommended to use the constructor with the parameters
     * {@link GctFormat} and {@link RelativeDrivingLevel} such that you know what the
     * RelativeDrivingLevel of 0 means.
     * </p>
     *
     * @param gctFormat
     *            the gctFormat for this {@link LinearLookUpTable}. Must not be {@code null}.
     */
    public LinearLookUpTable(final GctFormat gctFormat) {
        // RDL0 becomes the minimal relative driving level when the caller gives none.
        this(gctFormat, RelativeDrivingLevel.RDL0);
    }
}

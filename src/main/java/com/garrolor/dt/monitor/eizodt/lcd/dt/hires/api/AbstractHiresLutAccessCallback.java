package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.environment.GctFormat;

/**
 * Abstract callback class for hires GCT lut accesses.
 */
public abstract class AbstractHiresLutAccessCallback implements HiresLutAccess.HiresLutAccessCallback {
    /**
     * Fixed at construction; every programming request gets the same format.
     */
    private final GctFormat gctFormatForProgramming;

    /**
     * Constructor.
     * @param gctFormatForProgramming The GCT format used whenever a table shall be programmed.
     */
    public AbstractHiresLutAccessCallback(final GctFormat gctFormatForProgramming) {
        this.gctFormatForProgramming = gctFormatForProgramming;
    }

    /**
     * Final, so subclasses cannot choose a different format per call.
     */
    @Override
    public final GctFormat getGctFormatForProgramming() {
        return gctFormatForProgramming;
    }
}

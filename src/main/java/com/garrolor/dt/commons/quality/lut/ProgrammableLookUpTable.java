package com.garrolor.dt.commons.quality.lut;

/**
 * A ProgrammableLookUpTable knows its im- and export functions.
 * 
 * @param <LUTIDENTIFIER>
 *            the type of the exported LUTIDENTIFIER.
 */
public interface ProgrammableLookUpTable<LUTIDENTIFIER extends LutIdentifier> extends LookUpTable {
    
    /**
     * @return the LutIdentifier to program this LookUpTable
     */
    public LUTIDENTIFIER getLutIdentifier();
}

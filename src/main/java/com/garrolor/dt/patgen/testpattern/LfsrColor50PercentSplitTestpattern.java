/*
 * Colour LFSR pattern with the 0.5 split ratio passed to the base class; each register value
 * becomes an opaque RGB pixel.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Implementiert das Testpattern LFSR_COLOR_50_SPLIT_TESTPATTERN
 */
public class LfsrColor50PercentSplitTestpattern extends AbstractLfsrTestpattern {
    
    private static final long serialVersionUID = 1L;

    public LfsrColor50PercentSplitTestpattern() {
        super(TestpatternIdent.LFSR_COLOR_50_SPLIT, 0.5);
    }
    
    @Override
    protected final int getRgbFromShiftRegisterValue(int shiftRegisterValue) {
        // Keeps the low 24 bits and forces alpha: 0x12345678 becomes 0xFF345678.
        return (0xFF << 24) | (shiftRegisterValue & 0x00FFFFFF);
    }
}

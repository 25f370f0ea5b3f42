/*
 * Monochrome LFSR pattern with the 0.5 split ratio; only the register's low byte is used, as a
 * gray level.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Implementiert das Testpattern LFSR_MONOCHROME_50_SPLIT_TESTPATTERN
 */

public class LfsrMonochrome50PercentSplitTestpattern extends AbstractLfsrTestpattern {
    
    private static final long serialVersionUID = 1L;    
    
    public LfsrMonochrome50PercentSplitTestpattern() {
        super(TestpatternIdent.LFSR_MONOCHROME_50_SPLIT, 0.5);
    }
    
    @Override
    protected final int getRgbFromShiftRegisterValue(int shiftRegisterValue) {
        int blueValue = shiftRegisterValue & 0xFF;
        // The byte is copied into red, green and blue, so 0x1234AB gives 0xFFABABAB, an opaque
        // gray.
        return (0xFF << 24) | (blueValue << 16) | (blueValue << 8) | blueValue;
    }
}

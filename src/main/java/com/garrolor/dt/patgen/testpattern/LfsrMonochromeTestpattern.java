/*
 * Monochrome LFSR pattern turning each register value into an opaque gray pixel.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Implementiert das Testpattern LFSR_MONOCHROME_TESTPATTERN
 */
public class LfsrMonochromeTestpattern extends AbstractLfsrTestpattern {
    
    private static final long serialVersionUID = 1L;    
    
    public LfsrMonochromeTestpattern() {
        super(TestpatternIdent.LFSR_MONOCHROME);
    }
    
    @Override
    protected final int getRgbFromShiftRegisterValue(int shiftRegisterValue) {
        int blueValue = shiftRegisterValue & 0xFF;
        // Low byte is replicated into all three channels: 0x1234AB yields 0xFFABABAB.
        return (0xFF << 24) | (blueValue << 16) | (blueValue << 8) | blueValue;
    }
}

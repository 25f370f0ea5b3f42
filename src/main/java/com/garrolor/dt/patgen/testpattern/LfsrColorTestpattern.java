/*
 * Full colour LFSR pattern; each shift register value becomes an opaque RGB pixel.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Implementiert das Testpattern LFSR_COLOR_TESTPATTERN
 */
public class LfsrColorTestpattern extends AbstractLfsrTestpattern {
    
    private static final long serialVersionUID = 1L;

    public LfsrColorTestpattern() {
        super(TestpatternIdent.LFSR_COLOR);
    }
    
    @Override
    protected final int getRgbFromShiftRegisterValue(int shiftRegisterValue) {
        // Low 24 bits become RGB with alpha forced to 0xFF: 0x12345678 gives 0xFF345678.
        return (0xFF << 24) | (shiftRegisterValue & 0x00FFFFFF);
    }
}

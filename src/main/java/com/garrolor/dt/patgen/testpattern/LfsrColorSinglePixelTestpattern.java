/*
 * Variant of the LFSR base pattern with ident LFSR_COLOR_SINGLE_PIXEL that turns off identical
 * pixel pairs and maps each register value straight to a color.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Implementiert das Testpattern LFSR_COLOR_SINGLE_PIXEL: wie LFSR_COLOR, aber jedes Pixel mit eigenem Wert.
 */
public class LfsrColorSinglePixelTestpattern extends AbstractLfsrTestpattern {

    private static final long serialVersionUID = 1L;

    public LfsrColorSinglePixelTestpattern() {
        super(TestpatternIdent.LFSR_COLOR_SINGLE_PIXEL);
    }

    @Override
    public final boolean isIdenticalPixelPairsEnabled() {
        // The shift register advances on every pixel.
        return false;
    }

    /**
     * E.g. a register value of 0x12ABCDEF gives 0xFFABCDEF: the top byte is dropped and replaced
     * by full alpha.
     */
    @Override
    protected final int getRgbFromShiftRegisterValue(int shiftRegisterValue) {
        // Low 24 bits become RGB with opaque alpha, as in LFSR_COLOR.
        return (0xFF << 24) | (shiftRegisterValue & 0x00FFFFFF);
    }
}

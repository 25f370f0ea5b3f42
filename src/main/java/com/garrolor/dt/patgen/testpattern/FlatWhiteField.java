/*
 * Solid white pattern: passes WHITE as both colors to TpSquare, so field and background match and
 * the whole area is one color.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * 'FlatWhiteField' : einfarbig weißes Testbild.
 */
public class FlatWhiteField extends TpSquare {

    /**
     * Konstruktor Weiß Feld (FlatWhiteField)-Testbild
     */
    public FlatWhiteField() {
        super(ColorValue.WHITE, ColorValue.WHITE, TestpatternIdent.FLATWHITEFIELD);
    }
}

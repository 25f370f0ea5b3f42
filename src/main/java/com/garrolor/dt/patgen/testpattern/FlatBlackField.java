/*
 * Solid black pattern: passes BLACK as both colors to TpSquare, so field and background match and
 * the whole area is one color.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * 'FlatBlackField' : einfarbig schwarzes Testbild.
 */
public class FlatBlackField extends TpSquare {

    /**
     * Konstruktor Schwarz Feld (FlatBlackField)-Testbild
     */
    public FlatBlackField() {
        super(ColorValue.BLACK, ColorValue.BLACK, TestpatternIdent.FLATBLACKFIELD);
    }
}

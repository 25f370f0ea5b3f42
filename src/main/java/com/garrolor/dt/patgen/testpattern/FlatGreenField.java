/*
 * Solid green pattern: passes GREEN as both colors to TpSquare, so field and background match and
 * the whole area is one color.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * 'FlatGreenField' : einfarbig grünes Testbild.
 */
public class FlatGreenField extends TpSquare {

    /**
     * Konstruktor Grün Feld (FlatGreenField)-Testbild
     */
    public FlatGreenField() {
        super(ColorValue.GREEN, ColorValue.GREEN, TestpatternIdent.FLATGREENFIELD);
    }
}

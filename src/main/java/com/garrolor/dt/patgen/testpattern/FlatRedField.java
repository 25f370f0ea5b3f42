package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * 'FlatRedField' : einfarbig rotes Testbild.
 */
public class FlatRedField extends TpSquare {

    /**
     * Konstruktor Rot Feld (FlatRedField) Darstellung
     */
    public FlatRedField() {

        // Field and background are both red, so the whole area is one solid color.
        super(ColorValue.RED, ColorValue.RED, TestpatternIdent.FLATREDFIELD);
    }
}

package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * 'FlatBlueField' : einfarbig blaues Testbild.
 */
public class FlatBlueField extends TpSquare {

    /**
     * Konstruktor Blau Feld (FlatBlueField) Darstellung
     */
    public FlatBlueField() {
        // Field and background are both blue, so the whole area is one solid color.
        super(ColorValue.BLUE, ColorValue.BLUE, TestpatternIdent.FLATBLUEFIELD);
    }
}

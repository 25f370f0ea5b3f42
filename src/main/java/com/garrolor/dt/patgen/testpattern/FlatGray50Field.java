package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * 'FlatGray50Field' : einfarbig graues Testbild (50%).
 */
public class FlatGray50Field extends TpSquare {

    /**
     * Konstruktor Grau 50% Feld (FlatGray50Field)-Testbild
     */
    public FlatGray50Field() {
        // Feld 50% und Hintergrund 50%
        super(ColorValue.PC50, ColorValue.PC50, TestpatternIdent.FLATGRAY50FIELD);
    }
}

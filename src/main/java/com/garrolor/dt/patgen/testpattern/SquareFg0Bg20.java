/*
 * Fixes the square pattern to a black foreground on the 20 percent background colour, passing both
 * colours and the ident to AbstractTpSquare.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Testpattern fuer Quadrat 0% auf 20% Grau.
 */
public class SquareFg0Bg20 extends AbstractTpSquare {

    private static final long serialVersionUID = 1L;

    // //
    // // Constructor
    // //

    public SquareFg0Bg20() {
        super(ColorValue.BLACK, ColorValue.PC20, TestpatternIdent.SQUARE_0_20);
    }

}

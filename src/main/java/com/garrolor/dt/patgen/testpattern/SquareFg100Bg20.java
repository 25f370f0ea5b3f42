/*
 * Fixes the square pattern to a white foreground on the 20 percent background colour, passing both
 * colours and the ident to AbstractTpSquare.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Testpattern fuer Quadrat 100% auf 20% Grau.
 */
public class SquareFg100Bg20 extends AbstractTpSquare {

    private static final long serialVersionUID = 1L;

    // //
    // // Constructor
    // //

    public SquareFg100Bg20() {
        super(ColorValue.WHITE, ColorValue.PC20, TestpatternIdent.SQUARE_100_20);
    }

}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class generates the test pattern TG18-MM.
 *
 *
 */
@Deprecated
public class TG18_MM extends Anatomical {

    private static final long serialVersionUID = -4362705558689893479L;

    /**
     * Constructor.
     */
    public TG18_MM() {
        // Resolves at draw time to TG18-MM_1k.png or, from 2048x2048 up, TG18-MM_2k.png.
        super("TG18-MM.png", TestpatternIdent.TG18_MM);
    }
}

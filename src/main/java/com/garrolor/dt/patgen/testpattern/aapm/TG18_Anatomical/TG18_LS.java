package com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class generates the test pattern TG18-LS.
 *
 *
 */
@Deprecated
public class TG18_LS extends Anatomical {

    private static final long serialVersionUID = 5073626687890511638L;

    /**
     * Constructor.
     */
    public TG18_LS() {
        // Resolves at draw time to TG18-LS_1k.png or, from 2048x2048 up, TG18-LS_2k.png.
        super("TG18-LS.png", TestpatternIdent.TG18_LS);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class generates the test pattern TG18-KN.
 *
 *
 */
public class TG18_KN extends Anatomical {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public TG18_KN() {
        // draw loads TG18-KN_1k.png or TG18-KN_2k.png from this package.
        super("TG18-KN.png", TestpatternIdent.TG18_KN);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class generates the test pattern TG18-MM1.
 *
 *
 */
public class TG18_MM1 extends Anatomical {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public TG18_MM1() {
        // draw loads TG18-MM1_1k.png or TG18-MM1_2k.png from this package.
        super("TG18-MM1.png", TestpatternIdent.TG18_MM1);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class generates the test pattern TG18-MM2.
 *
 *
 */
public class TG18_MM2 extends Anatomical {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public TG18_MM2() {
        // draw loads TG18-MM2_1k.png or TG18-MM2_2k.png from this package.
        super("TG18-MM2.png", TestpatternIdent.TG18_MM2);
    }
}

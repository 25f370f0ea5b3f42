package com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class generates the test pattern TG18-CH.
 *
 *
 */
public class TG18_CH extends Anatomical {

    private static final long serialVersionUID = 891637746779864304L;

    /**
     * Constructor
     */
    public TG18_CH() {
        // draw loads TG18-CH_1k.png or TG18-CH_2k.png from this package.
        super("TG18-CH.png", TestpatternIdent.TG18_CH);
    }
}

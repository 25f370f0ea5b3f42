package com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class generates the test pattern TG18-HD.
 *
 *
 */
@Deprecated
public class TG18_HD extends Anatomical {

    private static final long serialVersionUID = 508932592905365642L;

    /**
     * Constructor
     */
    public TG18_HD() {
        // Resolves at draw time to TG18-HD_1k.png or, from 2048x2048 up, TG18-HD_2k.png.
        super("TG18-HD.png", TestpatternIdent.TG18_HD);
    }
}

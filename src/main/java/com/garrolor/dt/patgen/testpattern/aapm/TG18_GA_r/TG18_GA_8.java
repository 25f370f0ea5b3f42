package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GA_8 extends TG18_GAr {

    private static final long serialVersionUID = -5444953418518518818L;

    /**
     * Constructor
     */
    public TG18_GA_8() {
        // Radius 8 pairs with the zero-padded identifier TG18_GA_08, not TG18_GA_8.
        super(8, TestpatternIdent.TG18_GA_08);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GA_3 extends TG18_GAr {

    private static final long serialVersionUID = -2784132234497371435L;

    /**
     * Constructor
     */
    public TG18_GA_3() {
        // Radius 3 pairs with the zero-padded identifier TG18_GA_03, not TG18_GA_3.
        super(3, TestpatternIdent.TG18_GA_03);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GA_5 extends TG18_GAr {

    private static final long serialVersionUID = -5374228824407133839L;

    /**
     * Constructor
     */
    public TG18_GA_5() {
        // Radius 5 pairs with the zero-padded identifier TG18_GA_05, not TG18_GA_5.
        super(5, TestpatternIdent.TG18_GA_05);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GA_30 extends TG18_GAr {

    private static final long serialVersionUID = 8722885504563958812L;

    /**
     * Constructor
     */
    public TG18_GA_30() {
        // Radius 30 is the largest value TG18_GAr accepts, still under 300.
        super(30, TestpatternIdent.TG18_GA_30);
    }
}

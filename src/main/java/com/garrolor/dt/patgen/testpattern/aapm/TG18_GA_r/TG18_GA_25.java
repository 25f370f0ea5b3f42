package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GA_25 extends TG18_GAr {

    private static final long serialVersionUID = -5680667371359982426L;

    /**
     * Constructor
     */
    public TG18_GA_25() {
        // Radius 25 is one of the eight values TG18_GAr accepts.
        super(25, TestpatternIdent.TG18_GA_25);
    }
}

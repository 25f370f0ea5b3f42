package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GA_10 extends TG18_GAr {

    private static final long serialVersionUID = 4082752820772612004L;

    /**
     * constructor
     */
    public TG18_GA_10() {
        // Inner circle radius; it must be one of the eight values TG18_GAr accepts.
        super(10, TestpatternIdent.TG18_GA_10);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GA_15 extends TG18_GAr {

    private static final long serialVersionUID = -899007648383075363L;

    /**
     * Constructor
     */
    public TG18_GA_15() {
        // Radius 15 is one of the eight values TG18_GAr accepts.
        super(15, TestpatternIdent.TG18_GA_15);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GA_20 extends TG18_GAr {

    private static final long serialVersionUID = 2215285705408543426L;

    /**
     * Constructor
     */
    public TG18_GA_20() {
        // Radius 20 is one of the eight values TG18_GAr accepts.
        super(20, TestpatternIdent.TG18_GA_20);
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_GQ_x;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GQ pattern.
 *
 *
 */
public class TG18_GQ extends TG18_GQx {

    private static final long serialVersionUID = -7253765544091375693L;

    /**
     * Constructor
     */
    public TG18_GQ() {
        // 0 selects the white disk with a black radius-15 centre.
        super(0, TestpatternIdent.TG18_GQ);
    }
}

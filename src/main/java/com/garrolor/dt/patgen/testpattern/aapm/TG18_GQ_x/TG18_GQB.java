package com.garrolor.dt.patgen.testpattern.aapm.TG18_GQ_x;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GQB pattern.
 *
 *
 */
public class TG18_GQB extends TG18_GQx {

    private static final long serialVersionUID = -93882355654097513L;

    /**
     * Constructor
     */
    public TG18_GQB() {
        // 2 selects the white disk with no centre circle.
        super(2, TestpatternIdent.TG18_GQB);
    }
}

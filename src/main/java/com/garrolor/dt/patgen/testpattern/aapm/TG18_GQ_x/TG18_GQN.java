package com.garrolor.dt.patgen.testpattern.aapm.TG18_GQ_x;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class is a AAPM TG18-GQN pattern.
 *
 */
public class TG18_GQN extends TG18_GQx {

    private static final long serialVersionUID = 6211157682115328173L;

    /**
     * Constructor
     */
    public TG18_GQN() {
        // 1 selects a plain black field with the watermark only.
        super(1, TestpatternIdent.TG18_GQN);
    }
}

/*
 * Sets the TG18_UN flat field to its 10% level, index 0, under the TG18_UN_10 ident.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_UN_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_UN_10 extends TG18_UN {
    private static final long serialVersionUID = -3412070149670955112L;

    public TG18_UN_10() {
        super(0, TestpatternIdent.TG18_UN_10);
    }
}

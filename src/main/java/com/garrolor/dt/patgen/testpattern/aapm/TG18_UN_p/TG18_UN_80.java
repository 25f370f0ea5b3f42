/*
 * Sets the TG18_UN flat field to its 80% level, index 1, under the TG18_UN_80 ident.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_UN_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_UN_80 extends TG18_UN {
    private static final long serialVersionUID = 5904184566216560673L;

    public TG18_UN_80() {
        super(1, TestpatternIdent.TG18_UN_80);
    }
}

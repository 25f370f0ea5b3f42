/*
 * A Briggs preset: TpBriggs with its flag set to false and the BRIGGS identifier.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class Briggs extends TpBriggs {

    private static final long serialVersionUID = -6305955589687297771L;

    public Briggs() {
        super(false, TestpatternIdent.BRIGGS);
    }

}

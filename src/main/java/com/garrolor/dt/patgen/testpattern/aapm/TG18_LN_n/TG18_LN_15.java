/*
 * Pattern number 15 of the LN series, giving the 10-bit grey 60*(15-1) = 840.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_15 extends TG18_LN {

	private static final long serialVersionUID = -8397074771594902891L;

	public TG18_LN_15() {
		super(15, TestpatternIdent.TG18_LN_15);
	}

}

/*
 * Pattern number 12 of the LN series, giving the 10-bit grey 60*(12-1) = 660.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_12 extends TG18_LN {

	private static final long serialVersionUID = -4052367451186003534L;

	public TG18_LN_12() {
		super(12, TestpatternIdent.TG18_LN_12);
	}

}

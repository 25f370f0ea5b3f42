/*
 * Pattern number 8 of the LN series, giving the 10-bit grey 60*(8-1) = 420.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_8 extends TG18_LN {

	private static final long serialVersionUID = -7432310488934239236L;

	public TG18_LN_8() {
		super(8, TestpatternIdent.TG18_LN_08);
	}

}

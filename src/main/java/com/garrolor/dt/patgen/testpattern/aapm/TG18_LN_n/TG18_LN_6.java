/*
 * Pattern number 6 of the LN series, giving the 10-bit grey 60*(6-1) = 300.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_6 extends TG18_LN {

	private static final long serialVersionUID = -6840262159545771984L;

	public TG18_LN_6() {
		super(6, TestpatternIdent.TG18_LN_06);
	}

}

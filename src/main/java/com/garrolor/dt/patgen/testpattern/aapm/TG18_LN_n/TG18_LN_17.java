/*
 * Pattern number 17 of the LN series, giving the 10-bit grey 60*(17-1) = 960.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_17 extends TG18_LN {

	private static final long serialVersionUID = -7050945307740070420L;

	public TG18_LN_17() {
		super(17, TestpatternIdent.TG18_LN_17);
	}

}

/*
 * Pattern number 16 of the LN series, giving the 10-bit grey 60*(16-1) = 900.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_16 extends TG18_LN {

	private static final long serialVersionUID = -7198025588195515518L;

	public TG18_LN_16() {
		super(16, TestpatternIdent.TG18_LN_16);
	}

}

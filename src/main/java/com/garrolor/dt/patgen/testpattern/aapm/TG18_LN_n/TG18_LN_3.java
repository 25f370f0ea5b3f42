/*
 * Pattern number 3 of the LN series, giving the 10-bit grey 60*(3-1) = 120.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_3 extends TG18_LN {

	private static final long serialVersionUID = -2460467992118586495L;

	public TG18_LN_3() {
		super(3, TestpatternIdent.TG18_LN_03);
	}

}

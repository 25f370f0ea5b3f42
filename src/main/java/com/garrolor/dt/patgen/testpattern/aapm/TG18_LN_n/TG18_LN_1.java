/*
 * Pattern number 1 of the LN series, giving the 10-bit grey 60*(1-1) = 0.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_1 extends TG18_LN {

	private static final long serialVersionUID = -539893766367646074L;

	public TG18_LN_1() {
		super(1, TestpatternIdent.TG18_LN_01);
	}

}

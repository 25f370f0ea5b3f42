/*
 * Pattern number 5 of the LN series, giving the 10-bit grey 60*(5-1) = 240.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_5 extends TG18_LN {

	private static final long serialVersionUID = -7119354116021820581L;

	public TG18_LN_5() {
		super(5, TestpatternIdent.TG18_LN_05);
	}

}

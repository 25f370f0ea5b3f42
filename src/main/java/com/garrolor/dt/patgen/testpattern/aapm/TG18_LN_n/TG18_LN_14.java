/*
 * Pattern number 14 of the LN series, giving the 10-bit grey 60*(14-1) = 780.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_14 extends TG18_LN {

	private static final long serialVersionUID = -1012365789105293720L;

	public TG18_LN_14() {
		super(14, TestpatternIdent.TG18_LN_14);
	}

}

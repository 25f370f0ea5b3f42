/*
 * Pattern number 9 of the LN series, giving the 10-bit grey 60*(9-1) = 480.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_9 extends TG18_LN {

	private static final long serialVersionUID = -3069435053197292255L;

	public TG18_LN_9() {
		super(9, TestpatternIdent.TG18_LN_09);
	}

}

/*
 * Pattern number 2 of the LN series, giving the 10-bit grey 60*(2-1) = 60.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_2 extends TG18_LN {

	private static final long serialVersionUID = 4629206133525544519L;

	public TG18_LN_2() {
		super(2, TestpatternIdent.TG18_LN_02);
	}

}

/*
 * Pattern number 4 of the LN series, giving the 10-bit grey 60*(4-1) = 180.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_4 extends TG18_LN {

	private static final long serialVersionUID = -7081693353672512285L;

	public TG18_LN_4() {
		super(4, TestpatternIdent.TG18_LN_04);
	}

}

/*
 * Pattern number 11 of the LN series, giving the 10-bit grey 60*(11-1) = 600.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_11 extends TG18_LN {

	private static final long serialVersionUID = 1955525379422197077L;

	public TG18_LN_11() {
		super(11, TestpatternIdent.TG18_LN_11);
	}

}

/*
 * Pattern number 18 of the LN series, giving the 10-bit grey 60*(18-1) = 1020.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_18 extends TG18_LN {

	private static final long serialVersionUID = 4370270856159146345L;

	public TG18_LN_18() {
		super(18, TestpatternIdent.TG18_LN_18);
	}

}

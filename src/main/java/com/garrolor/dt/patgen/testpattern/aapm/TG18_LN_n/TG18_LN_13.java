/*
 * Pattern number 13 of the LN series, giving the 10-bit grey 60*(13-1) = 720.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_13 extends TG18_LN {

	private static final long serialVersionUID = 8367573418281425340L;

	public TG18_LN_13() {
		super(13, TestpatternIdent.TG18_LN_13);
	}

}

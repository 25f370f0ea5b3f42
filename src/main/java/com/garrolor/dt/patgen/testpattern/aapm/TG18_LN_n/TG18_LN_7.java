/*
 * Pattern number 7 of the LN series, giving the 10-bit grey 60*(7-1) = 360.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_7 extends TG18_LN {

	private static final long serialVersionUID = -1586410596646730004L;

	public TG18_LN_7() {
		super(7, TestpatternIdent.TG18_LN_07);
	}

}

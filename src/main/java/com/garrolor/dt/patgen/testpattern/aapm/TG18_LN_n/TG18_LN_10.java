/*
 * Pattern number 10 of the LN series, giving the 10-bit grey 60*(10-1) = 540.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LN_10 extends TG18_LN {

	private static final long serialVersionUID = -4675349562381482770L;

	public TG18_LN_10() {
		super(10, TestpatternIdent.TG18_LN_10);
	}

}

/*
 * White-ring variant of the G pattern: passing true draws the large circle white.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_Gx;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_GV extends TG18_G {

	private static final long serialVersionUID = -2936321379816813819L;

	public TG18_GV() {
		super(true, TestpatternIdent.TG18_GV);
	}

}

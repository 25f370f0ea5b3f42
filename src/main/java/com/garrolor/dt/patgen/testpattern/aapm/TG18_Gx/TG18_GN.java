/*
 * Black-ring variant of the G pattern: passing false draws the large circle black.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_Gx;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_GN extends TG18_G {

	private static final long serialVersionUID = 822162222913582778L;


	public TG18_GN() {
		super(false, TestpatternIdent.TG18_GN);
	}
}

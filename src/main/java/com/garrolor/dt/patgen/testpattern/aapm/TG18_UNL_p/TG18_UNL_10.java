/*
 * UNL pattern with intensity index 0, which draws the squares on a 10 percent background.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_UNL_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_UNL_10 extends TG18_UNL {
  private static final long serialVersionUID = 9197699909869907653L;

  public TG18_UNL_10() {
    super(0, TestpatternIdent.TG18_UNL_10);
  }
}

/*
 * UNL pattern with intensity index 1, which draws the squares on an 80 percent background.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_UNL_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_UNL_80 extends TG18_UNL {
  private static final long serialVersionUID = 4012245349340273683L;

  public TG18_UNL_80() {
    super(1, TestpatternIdent.TG18_UNL_80);
  }
}

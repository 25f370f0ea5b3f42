/*
 * Sets the inherited TG18_R_NS pattern's constructor values to 2 and 1 under ident TG18_RV_50; the
 * RV variants share the first value, 2.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_NS;

public class TG18_RV_50 extends TG18_R_NS {
  private static final long serialVersionUID = 4056222327870917789L;

  public TG18_RV_50() {
    super(2, 1, TestpatternIdent.TG18_RV_50);
  }
}

/*
 * Sets the inherited TG18_R_NS pattern's constructor values to 2 and 0 under ident TG18_RV_10; the
 * RV variants share the first value, 2.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_NS;

public class TG18_RV_10 extends TG18_R_NS {
  private static final long serialVersionUID = 7892395706052140388L;

  public TG18_RV_10() {
    super(2, 0, TestpatternIdent.TG18_RV_10);
  }
}

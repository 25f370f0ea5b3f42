/*
 * Sets the inherited TG18_R_NS pattern's constructor values to 1 and 0 under ident TG18_RH_10; the
 * RH variants share the first value, 1.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_NS;

public class TG18_RH_10 extends TG18_R_NS {
  private static final long serialVersionUID = 7338197373624618460L;

  public TG18_RH_10() {
    super(1, 0, TestpatternIdent.TG18_RH_10);
  }
}

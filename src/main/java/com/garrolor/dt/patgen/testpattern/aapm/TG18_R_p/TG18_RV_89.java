/*
 * Sets the inherited TG18_R_NS pattern's constructor values to 2 and 2 under ident TG18_RV_89; the
 * RV variants share the first value, 2.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_NS;

public class TG18_RV_89 extends TG18_R_NS {
  private static final long serialVersionUID = 4174713744497333906L;

  public TG18_RV_89() {
    super(2, 2, TestpatternIdent.TG18_RV_89);
  }
}

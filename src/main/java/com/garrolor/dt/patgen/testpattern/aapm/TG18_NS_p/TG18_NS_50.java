/*
 * Sets the inherited TG18_R_NS pattern's constructor values to 0 and 1 under ident TG18_NS_50; the
 * first value matches the other NS variants.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_NS_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_NS;

public class TG18_NS_50 extends TG18_R_NS {
  private static final long serialVersionUID = -3582597825311305031L;

  public TG18_NS_50() {
    super(0, 1, TestpatternIdent.TG18_NS_50);
  }
}

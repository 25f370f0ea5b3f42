/*
 * Sets the inherited TG18_R_NS pattern's constructor values to 0 and 2 under ident TG18_NS_89; the
 * first value matches the other NS variants.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_NS_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_NS;

public class TG18_NS_89 extends TG18_R_NS {
  private static final long serialVersionUID = -7088247212832606940L;

  public TG18_NS_89() {
    super(0, 2, TestpatternIdent.TG18_NS_89);
  }
}

/*
 * Sets the inherited TG18_R_NS pattern's constructor values to 0 and 0 under ident TG18_NS_10; the
 * sibling variants differ only in these values.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_NS_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_NS;

public class TG18_NS_10 extends TG18_R_NS {
  private static final long serialVersionUID = 8710607836046898017L;

  public TG18_NS_10() {
    super(0, 0, TestpatternIdent.TG18_NS_10);
  }
}

/*
 * Horizontal line-pair pattern at intensity index 0: 10 percent background with 11.2 percent
 * lines.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LPH_10 extends TG18_LP {
  private static final long serialVersionUID = -5418617298061558457L;

  public TG18_LPH_10() {
    super(1, 0, TestpatternIdent.TG18_LPH_10);
  }
}

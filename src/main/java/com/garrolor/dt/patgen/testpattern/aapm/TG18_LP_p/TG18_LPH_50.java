/*
 * Horizontal line-pair pattern at intensity index 1: 50 percent background with 56 percent lines.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LPH_50 extends TG18_LP {
  private static final long serialVersionUID = 1131934810830628461L;

  public TG18_LPH_50() {
    super(1, 1, TestpatternIdent.TG18_LPH_50);
  }
}

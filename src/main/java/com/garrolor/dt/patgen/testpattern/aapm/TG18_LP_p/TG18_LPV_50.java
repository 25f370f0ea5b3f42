/*
 * Vertical line-pair pattern at intensity index 1: 50 percent background with 56 percent lines.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LPV_50 extends TG18_LP {
  private static final long serialVersionUID = 7069056139197845416L;

  public TG18_LPV_50() {
    super(2, 1, TestpatternIdent.TG18_LPV_50);
  }
}

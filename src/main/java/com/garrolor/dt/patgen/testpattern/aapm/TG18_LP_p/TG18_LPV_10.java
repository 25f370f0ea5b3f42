/*
 * Vertical line-pair pattern at intensity index 0: 10 percent background with 11.2 percent lines.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LPV_10 extends TG18_LP {
  private static final long serialVersionUID = 2572150116023321171L;

  public TG18_LPV_10() {
    super(2, 0, TestpatternIdent.TG18_LPV_10);
  }
}

/*
 * Horizontal line-pair pattern at intensity index 2: 89.3 percent background with 100 percent
 * lines.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_LPH_89 extends TG18_LP {
  private static final long serialVersionUID = 2743128591638715932L;

  public TG18_LPH_89() {
    super(1, 2, TestpatternIdent.TG18_LPH_89);
  }
}

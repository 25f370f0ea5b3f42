/*
 * Geometry pattern under the GEOMETRY ident whose drawAdditionalFeatures hook adds nothing to the
 * shared grid.
 */
package com.garrolor.dt.patgen.testpattern.din;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TpGeometry extends AbstractTpGeometry {

    public TpGeometry() {
        super(TestpatternIdent.GEOMETRY);
    }

    @Override
    protected void drawAdditionalFeatures() {
    // no additional features
    }
}

package com.garrolor.dt.patgen.testpattern.aapm.TG18_UN_p;

import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Flat-field pattern. Subclasses pick only the intensity index and the ident, because draw and
 * useColorCorrection are final.
 */
public abstract class TG18_UN extends AbstractTestpattern {
    private static final long serialVersionUID = 7320674806123901644L;
    private int intensity = 0; // 1 for @80%

    /**
     * @param nIntensity
     *            Either a flat area @10% (0) or a flat area @80% (1).
     * @param ident
     *            The generate-Ident.
     */
    protected TG18_UN(int nIntensity, TestpatternIdent ident) {
        super(ident);
        intensity = nIntensity;
    }

    @Override
    public final void draw(ExtGraphics graphics) {
        int[] colBackground = {10, 80}; // see TG18-UN
        // Clamps the index so colBackground[intensity] cannot go out of bounds. The clamped value
        // is also written back to the field.
        if( intensity < 0 ) intensity = 0;
        else if( intensity > 1 ) intensity = 1;
        graphics.fillTestpatternArea(ColorValueMonochrome.createFromPercental(colBackground[intensity]));
        drawWatermark(graphics, "UN");
    }
    
    
    
    /**
     * These Testpatterns are drawn without color correction.
     */
    @Override
    public final boolean useColorCorrection() {
        // Final, so no subclass can switch colour correction back on.
        return false; 
    }
}

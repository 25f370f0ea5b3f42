/*
 * Maps relative driving levels to luminance with a power law between lumMin and lumMax, using the
 * gamma value stored in the model data, and inverts that law for the reverse direction.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

public class GammaFunctionGammaModel extends AbstractJNDBasedGammaModel {

    private static final long serialVersionUID = 1L;

    public GammaFunctionGammaModel(GammaModelData gammaModelData) {
        super(GammaModelType.GAMMA_FUNCTION, gammaModelData);
    }

    public double getGammaValue() {
        return getGammaModelData().getGammaValue();
    }

    @Override
    protected final LuminanceValue doGetLuminanceForRelativeDrivingLevel(RelativeDrivingLevel relativeDrivingLevel,
            LuminanceValue lumMin, LuminanceValue lumMax) {
        
        // L = lumMin + (lumMax - lumMin)·(rdl/100)^gamma. With lumMin 1, lumMax 101, gamma 2 and
        // rdl 50, this gives 1 + 100·0.25 = 26.
        double colorLum = lumMin.getCandelas() + (lumMax.getCandelas() - lumMin.getCandelas())
                * Math.pow(relativeDrivingLevel.getValue().doubleValue() / 100d, getGammaValue());
        return new LuminanceValue(colorLum);
    }

    @Override
    protected final RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance(LuminanceValue luminance,
            LuminanceValue lumMin, LuminanceValue lumMax) {
        // Normalises the luminance to the 0..1 range, takes the 1/gamma root and scales by the
        // value of RDL100. Luminance 26 in the example above gives 0.25^0.5 = 0.5 of RDL100.
        double relativeDrivingLevelValue = (Math.pow(
                (luminance.getCandelas() - lumMin.getCandelas()) / (lumMax.getCandelas() - lumMin.getCandelas()), 1d
                        / getGammaValue()))
                * RelativeDrivingLevel.RDL100.getValue().doubleValue();
        return new RelativeDrivingLevel(relativeDrivingLevelValue);
    }

    @Override
    protected final boolean isDicomFallbackNecessary() {
        return true;
    }
    
}

/*
 * Converts between driving level and luminance using L = lumMax * (a*x + h)^gamma, where x is the
 * level divided by 100. The offset h is chosen so that x = 0 lands on lumMin, and the gain a = 1 -
 * h makes x = 1 land on lumMax. The gamma exponent is read from the GammaModelData kept by the
 * base class. Both conversions recompute h and a from the same bounds.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

public class NewGammaFunctionGammaModel extends AbstractJNDBasedGammaModel {
    
    
    public NewGammaFunctionGammaModel(GammaModelData gammaModelData) {
        super(GammaModelType.GAMMA_FUNCTION_NEW, gammaModelData);
        // This type check runs only when the JVM has assertions enabled; otherwise mismatched data
        // is accepted silently.
        assert gammaModelData.getGammaModelType() == GammaModelType.GAMMA_FUNCTION_NEW : "Wrong GammaModelType! " +
                                                                                         "Expected: " + GammaModelType.GAMMA_FUNCTION_NEW +" " +
                                                                                         "actual: "+ gammaModelData.getGammaModelType();
    }

   
    @Override
    protected final RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax) {
        double h = getOffset(lumMin, lumMax);
        double a = getGain(h);
        // Takes (L/lumMax)^(1/gamma), removes the offset, divides by the gain and scales to
        // 0..100. If lumMin equals lumMax, h is 1 and a is 0, so the division is by zero.
        return new RelativeDrivingLevel(
                                        ((getOffset(luminance, lumMax)-h)/a)*100);
    }


    @Override
    protected final LuminanceValue doGetLuminanceForRelativeDrivingLevel(RelativeDrivingLevel relativeDrivingLevel, LuminanceValue lumMin, LuminanceValue lumMax) {
        double h = getOffset(lumMin, lumMax);
        double a = getGain(h);

        // Worked example: with gamma 2, lumMin 1 and lumMax 100, h = 0.01^0.5 = 0.1 and a = 0.9.
        // Level 50 then gives 100 * (0.45 + 0.1)^2 = 30.25 cd.
        double candelas = lumMax.getCandelas() *
                          Math.pow((a * (relativeDrivingLevel.getValue().doubleValue()/100)+h),getGammaValue());
        
        
        return new LuminanceValue(candelas);
    }

    private double getGain(double offset) {
        return 1.0 - offset;
    }

    private double getGammaValue() {
        return getGammaModelData().getGammaValue();
    }

    private double getOffset(LuminanceValue lumMin, LuminanceValue lumMax) {
        // The offset is (lumMin/lumMax)^(1/gamma), the value whose gamma-th power is the luminance
        // ratio at level zero.
        return Math.pow(lumMin.getCandelas()/ lumMax.getCandelas(), 1/getGammaValue());
    }
    
    @Override
    protected boolean isDicomFallbackNecessary() {
        return true;
    }

    
    
 
}

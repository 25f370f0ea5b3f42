/*
 * Converts between relative driving level and luminance so that the base-10 logarithm of luminance
 * changes linearly with the level. Luminance runs from lumMax at RDL100 down to lumMin at level
 * zero. Both directions derive the same slope from lumMin and lumMax. For the same pair of bounds,
 * each conversion therefore inverts the other.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

public class LogarithmicLuminanceLinearGammaModel extends AbstractJNDBasedGammaModel {

    private static final long serialVersionUID = 1L;

    
    public LogarithmicLuminanceLinearGammaModel(GammaModelData gammaModelData) {
        super(GammaModelType.LOGARITHMIC_LUMINANCE_LINEAR, gammaModelData);
    }


    /**
     * The slope is log10(lumMin/lumMax), which is negative whenever lumMin is below lumMax; for
     * example, lumMin 1 and lumMax 100 give -2.
     */
    private static double calculateSlope(LuminanceValue lumMin,
            LuminanceValue lumMax) {
        return DTMath.log(lumMin.getCandelas()/ lumMax.getCandelas(), 10);
    }


    @Override
    protected final LuminanceValue doGetLuminanceForRelativeDrivingLevel(RelativeDrivingLevel relativeDrivingLevel, 
                                                                         LuminanceValue lumMin, 
                                                                         LuminanceValue lumMax) {
        double slope = calculateSlope(lumMin, lumMax);
        // Computes lumMax * 10^(slope * (1 - rdl/RDL100)). A level equal to RDL100 gives lumMax,
        // and level 0 gives lumMax * lumMin/lumMax = lumMin. With bounds 1 and 100, half of RDL100
        // gives 100 * 10^-1 = 10.
        return new LuminanceValue(lumMax.getCandelas()
                                  *Math.pow(10,
                                            slope *(1-
                                                    (relativeDrivingLevel.getValue().doubleValue() / RelativeDrivingLevel.RDL100.getValue().doubleValue()))));
    }
 
    @Override
    protected final RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance(LuminanceValue luminance,
            LuminanceValue lumMin, 
            LuminanceValue lumMax) {
        double slope = calculateSlope(lumMin, lumMax);
        // Inverts the formula above as RDL100 * (1 - log10(L/lumMax)/slope). If lumMin equals
        // lumMax the slope is 0, and the division by it yields an infinite or NaN level.
        return new RelativeDrivingLevel(RelativeDrivingLevel.RDL100.getValue().doubleValue()
                                        *  ((1- 1/slope * DTMath.log(luminance.getCandelas()/lumMax.getCandelas(),10))));
    }

       
    @Override
    protected final boolean isDicomFallbackNecessary() {
        return true;
    }
   
}

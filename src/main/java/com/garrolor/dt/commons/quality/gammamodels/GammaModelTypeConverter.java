/*
 * Declares a two-way mapping between gamma model types and integer codes.
 */
package com.garrolor.dt.commons.quality.gammamodels;

public interface GammaModelTypeConverter {

    GammaModelType fromInt(int intValue);

    int toInt(GammaModelType type);

}

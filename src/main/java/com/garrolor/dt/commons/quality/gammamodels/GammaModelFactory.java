/*
 * Builds the concrete gamma model for the type recorded in the model data and hands that same data
 * to the chosen subclass's constructor.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.quality.data.GammaModelData;

public class GammaModelFactory {

    /**
     * Each call creates a new instance. Two models built from equal data compare equal, because
     * GammaModel.equals checks the class and the data.
     */
    public final GammaModel createGammaModel(GammaModelData gammaModelData) {
        // A null type makes the enum switch throw NullPointerException before any case is chosen.
        switch (gammaModelData.getGammaModelType()) {
            case CIE_1976:
                return new Cie1976GammaModel(gammaModelData);
            case CIE_DIN6174:
                return new CieDin6174GammaModel(gammaModelData);
            case CRT:
                return new CrtGammaModel(gammaModelData);
            case ORIGINAL:
                return new OriginalGammaModel(gammaModelData);
            case DICOM:
                return new Dicom14GammaModel(gammaModelData);
            case GAMMA_FUNCTION:
                return new GammaFunctionGammaModel(gammaModelData);
            case GAMMA_FUNCTION_NEW:
                return new NewGammaFunctionGammaModel(gammaModelData);
            case LOGARITHMIC_LUMINANCE_LINEAR:
                return new LogarithmicLuminanceLinearGammaModel(gammaModelData);
            case USERDEFINED:
                return new UserDefinedGammaModel(gammaModelData);
            // GAMMA_FUNCTION_EBUTECH and UNDEFINED have no case here and end up in this branch.
            default:
                throw new IllegalArgumentException("GammaModel not implemented: " + gammaModelData.getGammaModelType());
        }
    }

}

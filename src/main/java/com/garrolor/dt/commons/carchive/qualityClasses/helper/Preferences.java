package com.garrolor.dt.commons.carchive.qualityClasses.helper;

import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;

/**
 * Klasse für extrahierte Preferences.
 */
public final class Preferences {

    /**
     * Stored integer codes for the gamma models. Only 1 to 7 map to a specific GammaModelType.
     */
    private static final int DICOM = 1;
    private static final int CIE_1976 = 2;
    private static final int GAMMA = 3;
    private static final int LOGLUMLINEAR = 4;
    private static final int USER = 5;
    private static final int CRT = 6;
    private static final int CIE_DIN6174 = 7;

    private Preferences() {
        // Leerer Konstruktor, da Klasse nicht initialisiert werden kann.
    }

    /**
     * @param gamma
     *            Darstellung als Integer.
     * @return Liefert das Pendant als Enum vom Type {@link GammaModelType}.
     */
    public static GammaModelType getGammaModelFromInteger(int gamma) {
        switch (gamma) {
            case DICOM:
                return GammaModelType.DICOM;
            case CIE_1976:
                return GammaModelType.CIE_1976;
            // Code 3 maps to GAMMA_FUNCTION, not to a constant named GAMMA.
            case GAMMA:
                return GammaModelType.GAMMA_FUNCTION;
            case LOGLUMLINEAR:
                return GammaModelType.LOGARITHMIC_LUMINANCE_LINEAR;
            case USER:
                return GammaModelType.USERDEFINED;
            case CRT:
                return GammaModelType.CRT;
            case CIE_DIN6174:
                return GammaModelType.CIE_DIN6174;
            // Any other code, including 0 and negative values, falls back to ORIGINAL and does not
            // throw.
            default:
                return GammaModelType.ORIGINAL;
        }
    }
}

package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.text.EnumFormatter;

/**
 * Defines the types of Gamma Models which are available for use.
 * 
 */
public enum GammaModelType {

    CIE_1976,
    CIE_DIN6174,
    CRT,
    DICOM,
    
    /**
     * old Gamma function formula
     */
    GAMMA_FUNCTION,

    /**
     * new Gamma function formula
     */
    GAMMA_FUNCTION_NEW,
    
    /**
     * Gamma function formula for EBUTECH
     */
    GAMMA_FUNCTION_EBUTECH,
    
    /**
     * luminance values are interpolated linearly onto the logarithm of the luminance
     */
    LOGARITHMIC_LUMINANCE_LINEAR,
    ORIGINAL,
    UNDEFINED,
    
    /**
     * User-defined DDLs to be taken from a list of DDLs and their corresponding luminance values (new style
     * table-based)
     */
    USERDEFINED;
    
    /**
     * The label is looked up through the message id from getLabelId.
     */
    public final String getLabel() {
        return MessageFormat.getMessage(getLabelId());
    }
    
    /**
     * @return {@code true} if the given {@link GammaModelType} is one of {@link #GAMMA_FUNCTION},
     * {@link #GAMMA_FUNCTION_EBUTECH}, or {@link #GAMMA_FUNCTION_NEW}; {@code false} otherwise.
     */
    public static final boolean isGamma(GammaModelType modelType) {
        // A null type returns false instead of reaching the switch, which would throw
        // NullPointerException on null.
        if (modelType == null) {
            return false;
        } else {
            // Only the three gamma-function types count. GAMMA_FUNCTION_EBUTECH counts even though
            // the factory cannot create a model for it.
            switch (modelType) {
                case GAMMA_FUNCTION:
                case GAMMA_FUNCTION_NEW:
                case GAMMA_FUNCTION_EBUTECH:
                    return true;
                default:
                    return false;
            }
        }
    }

    public final String getLabelId() {
        return EnumFormatter.instance().getMessageId(this);
    }
}

/*
 * Marks the original gamma model as having no JND-based conversion in either direction. Both
 * conversion hooks log a warning and then throw UnsupportedOperationException. Any code that
 * reaches them through the base class must be ready for that exception. Unlike the logarithmic and
 * new gamma-function models, it reports that no DICOM fallback is needed.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

public class OriginalGammaModel extends AbstractJNDBasedGammaModel {

  
    private static final long serialVersionUID = 1L;

    public OriginalGammaModel(GammaModelData gammaModelData) {
        super(GammaModelType.ORIGINAL, gammaModelData);
    }

    
    @Override
    protected final LuminanceValue doGetLuminanceForRelativeDrivingLevel(RelativeDrivingLevel relativeDrivingLevel, LuminanceValue lumMin, LuminanceValue lumMax) throws UnsupportedOperationException {
        // The warning is logged before throwing, so the failed call shows in the log even if a
        // caller catches the exception.
        LogHelper.warn(this, "OriginalGammaModel#doGetLuminanceForRelativeDrivingLevel(..) : unsupported operation -> going to throw a UnsupportedOperationException");
        throw new UnsupportedOperationException("doGetLuminanceForRelativeDrivingLevel is not supported by the OriginalGammaModel");
        
    }


    @Override
    protected final RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax) throws UnsupportedOperationException {
        LogHelper.warn(this, "OriginalGammaModel#doGetRelativeDrivingLevelForLuminance(..) : unsupported operation -> going to throw a UnsupportedOperationException");
        throw new UnsupportedOperationException("doGetLuminanceForRelativeDrivingLevel is not supported by the OriginalGammaModel");
    }


    @Override
    protected final boolean isDicomFallbackNecessary() {
        return false;
    }

   
}

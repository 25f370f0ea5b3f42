/*
 * Provides the user-defined gamma model. All behaviour comes from the data-map-based base class;
 * this class only fixes the USERDEFINED type that goes with the given GammaModelData.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.quality.data.GammaModelData;

public class UserDefinedGammaModel extends AbstractDataMapBasedGammaModel {


    private static final long serialVersionUID = 1L;

    public UserDefinedGammaModel(GammaModelData gammaModelData) {
        super(GammaModelType.USERDEFINED, gammaModelData);
      
    }

}

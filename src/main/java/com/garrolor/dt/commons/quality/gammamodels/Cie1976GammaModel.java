/*
 * Gamma model of type CIE_1976 that uses the unmodified CIE cubic curve in both directions. It
 * adds nothing to the shared helpers and inherits their behaviour below lumMin.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 * This is simply a forwarder to {@link AbstractCieGammaModel}.
 */
public class Cie1976GammaModel extends AbstractCieGammaModel {

	private static final long serialVersionUID = 1L;

	public Cie1976GammaModel(GammaModelData gammaModelData) {
		super(GammaModelType.CIE_1976, gammaModelData);
	}

	@Override
	protected final RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance(LuminanceValue luminance,
			LuminanceValue lumMin, LuminanceValue lumMax) {
		// lumMin maps to level 0 and lumMax to vMax, because cbrt(yMin/yMax) cancels the offset
		// and cbrt(1) gives (1-value)/(1-value) = 1.
		return super.cieGetRelativeDrivingLevelForLuminance(luminance, lumMin, lumMax);
	}

	@Override
	protected final LuminanceValue doGetLuminanceForRelativeDrivingLevel( RelativeDrivingLevel relativeDrivingLevel,
			LuminanceValue lumMin, LuminanceValue lumMax )
	{
		return super.cieGetLuminanceForRelativeDrivingLevel(relativeDrivingLevel, lumMin, lumMax);
	}
}

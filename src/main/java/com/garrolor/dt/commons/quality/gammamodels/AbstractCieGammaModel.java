/*
 * Shared CIE cubic tone curve for gamma models: one helper maps a relative driving level to a
 * luminance between lumMin and lumMax, the other maps a luminance back to a driving level. Both
 * scale the level against RDL100, so the curve runs from lumMin at level zero to lumMax at RDL100.
 * Subclasses call these helpers from their own overrides, and no CIE model falls back to DICOM
 * formulas below lumMin.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 * Base class for CIE-Tone Curve implementations
 */
public abstract class AbstractCieGammaModel extends AbstractJNDBasedGammaModel {

	protected AbstractCieGammaModel(GammaModelType gammaModelType,
			GammaModelData gammaModelData) {
		super(gammaModelType, gammaModelData);
	}

	/**
	 * CIE cubic luminance curve between lumMin and lumMax.
	 */
	protected final LuminanceValue cieGetLuminanceForRelativeDrivingLevel(
			RelativeDrivingLevel relativeDrivingLevel, LuminanceValue lumMin, LuminanceValue lumMax) {

		final double yMin = lumMin.getCandelas();
		final double yMax = lumMax.getCandelas();
		final double v= relativeDrivingLevel.getValue().doubleValue();
		final double vMax = RelativeDrivingLevel.RDL100.getValue().doubleValue();
		// Cube root of the contrast ratio fixes the curve's start; for yMin 0.5 and yMax 500 it is
		// 0.1, so v=0 gives 500*0.1^3 = 0.5 = yMin.
		final double value = Math.pow(yMin / yMax, 1.0/3.0);
		// With the same bounds and v/vMax = 0.5: (0.9*0.5 + 0.1)^3 = 0.55^3 = 0.166375, times 500
		// gives about 83.19 cd/m².
		final double candelas = yMax * Math.pow( (1-value)*v/vMax + value, 3);
		return new LuminanceValue(candelas);
	}

	/**
	 * Inverse of the CIE cubic luminance curve.
	 */
	protected final RelativeDrivingLevel cieGetRelativeDrivingLevelForLuminance(LuminanceValue luminance,
			LuminanceValue lumMin, LuminanceValue lumMax) {

		final double yMin = lumMin.getCandelas();
		final double yMax = lumMax.getCandelas();
		final double vMax = RelativeDrivingLevel.RDL100.getValue().doubleValue();
		final double value = Math.pow(yMin / yMax, 1.0/3.0);
		// Reverses the forward formula: for 83.19 cd/m², cbrt(83.19/500) = 0.55, (0.55 - 0.1)/0.9
		// = 0.5, so the result is vMax/2.
		return new RelativeDrivingLevel(vMax * (Math.pow(luminance.getCandelas() / yMax, 1.0/3.0) - value) / (1-value));
	}

	/*
	 * Templates method implementations for abstract methods of AbstractJNDBasedGammaModel
	 * [common implementation for all Tone-Curve models]
	 */

	@Override
	protected final boolean isDicomFallbackNecessary() {
		// With false, AbstractJNDBasedGammaModel sends luminances below lumMin through the CIE
		// formulas as well instead of the DICOM ones.
		return false;
	}

}

package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.measurement.JNDIndex;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 * Base class for gamma models that support JND-Index calculations.
 */
public abstract class AbstractJNDBasedGammaModel extends GammaModel {

	public AbstractJNDBasedGammaModel(GammaModelType gammaModelType,
			GammaModelData gammaModelData) {
		super(gammaModelType, gammaModelData);
	}

	/*
	 * JND-Index based API implementations [common implementation for all JNDIdx based models]
	 */

	/**
	 * Maps the RDL of the luminance linearly onto the JND range between lumMin and lumMax.
	 */
	@Override
	protected final JNDIndex doGetJNDIndexForLuminance(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax ) {

		// Models that need the fallback use the plain DICOM index below lumMin.
		if ( (luminance.compareTo(lumMin) < 0) && isDicomFallbackNecessary() ) {
			return Dicom14GammaModel.getJNDIndexForLuminance(luminance);
		}

		// The JND index is linear in RDL between the DICOM indices of lumMin and lumMax. Example:
		// jndMin 100, jndMax 700, RDL 25 gives 250.
		final double jndMin = Dicom14GammaModel.getJNDIndexForLuminance(lumMin).getValue().doubleValue();
		final double jndMax = Dicom14GammaModel.getJNDIndexForLuminance(lumMax).getValue().doubleValue();

		final RelativeDrivingLevel rdl = getRDLForLuminance(luminance, lumMin, lumMax);
		final double jndValue = jndMin + (jndMax-jndMin) * rdl.getValue().doubleValue() / 100.0;
		return new JNDIndex(jndValue);
	}

	/**
	 * Converts the JND-Index to an RDL and the RDL to a luminance.
	 */
	@Override
	protected final LuminanceValue doGetLuminanceForJNDIndex(JNDIndex jndIndex, LuminanceValue lumMin, LuminanceValue lumMax ) {

		// Compared against the JND index of lumMin, matching the luminance check in the other
		// direction.
		if ( (jndIndex.compareTo(Dicom14GammaModel.getJNDIndexForLuminance(lumMin)) < 0) && isDicomFallbackNecessary() ) {
			return Dicom14GammaModel.getLuminanceForJNDIndex(jndIndex);
		}

		// Goes through RDL so the model's own luminance curve decides the result.
		final RelativeDrivingLevel rdl = getRDLForJNDIndex(jndIndex, lumMin, lumMax);
		return getLuminanceForRDL(rdl, lumMin, lumMax);
	}

	/**
	 * RDL=f(RelativeLevel) (calculated by specialization)
	 */
	@Override
	protected final RelativeDrivingLevel doGetRelativeDrivingLevelForLuminance( LuminanceValue luminance,	LuminanceValue lumMin, LuminanceValue lumMax ) {

		if ( (luminance.compareTo(lumMin) < 0) && isDicomFallbackNecessary() ) {
			return Dicom14GammaModel.calculateRelativeDrivingLevelForLuminance(luminance, lumMin, lumMax);
		}

		return calculateRelativeDrivingLevelForLuminance(luminance, lumMin, lumMax);
	}

	/**
	 * [specialization]
	 */
	protected abstract RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax);

	/**
	 * True for models whose curve cannot be evaluated below lumMin; the do... methods then defer
	 * to DICOM there.
	 */
	protected abstract boolean isDicomFallbackNecessary();

}

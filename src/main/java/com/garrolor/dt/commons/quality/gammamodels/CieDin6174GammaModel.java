package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 * CIE Tone Curve with DIN6174 modification
 */
public class CieDin6174GammaModel extends AbstractCieGammaModel {

	private static final long serialVersionUID = 1L;

	public CieDin6174GammaModel(GammaModelData gammaModelData) {
		super(GammaModelType.CIE_DIN6174, gammaModelData);
	}

	@Override
	protected final LuminanceValue doGetLuminanceForRelativeDrivingLevel( RelativeDrivingLevel relativeDrivingLevel,
			LuminanceValue lumMin, LuminanceValue lumMax )
	{
		LuminanceValue luminanceValue;
		// When lumMin is at least 0.008856 of lumMax, the plain cubic applies. Otherwise the low
		// end is split into a linear and a cubic section.
		if (lumMin.getCandelas() >= 0.008856 * lumMax.getCandelas()) {
			luminanceValue = super.cieGetLuminanceForRelativeDrivingLevel(relativeDrivingLevel, lumMin, lumMax);
		} else {

			final double vMax = RelativeDrivingLevel.RDL100.getValue().doubleValue();
			final double qLum = 7.787 * lumMin.getCandelas() / lumMax.getCandelas();
			// vu is the RDL of the knee where the cubic section starts. Example: lumMin 1, lumMax
			// 1000 gives qLum 0.007787 and vu ≈ 7.15.
			final double vu = vMax*(24.0-116.0*(0.138+qLum)) / (116.0*(0.862-qLum));
			if (relativeDrivingLevel.getValue().doubleValue() >= vu) {
				// divide RDL range into two area:
				// 1: linear luminance mapping between (lumMin/qLum) and lumMin
				// 2: "classic" CIE cubic function between lumMax and (lumMin/qLum)

				// calculate the RelativeLevel at the knee point with the target value
				// from classic equation over RelativeLevel with calculated knee point as input
				final double tmpValue = (0.862 - qLum) * relativeDrivingLevel.getValue().doubleValue() / vMax + 0.138 + qLum;
				// At RDL 100, tmpValue is exactly 1, so the result is lumMax.
				luminanceValue = new LuminanceValue(lumMax.getCandelas() * Math.pow(tmpValue, 3.0));
			}
			else {
				// equation of a line: (diagrammed values) f(x) = ax+b
				// ...going thru the 2 points (vu,lu) and (0,lumMin)
				// where vu = lu in the classic equation
				// a=lu/vu (slope) and b=lumMin
				luminanceValue = new LuminanceValue( 0.1106973160395531*lumMax.getCandelas()
				* relativeDrivingLevel.getValue().doubleValue() / vMax
				+ lumMin.getCandelas()*(1-relativeDrivingLevel.getValue().doubleValue()/vMax) );
			}
		}
		return luminanceValue;
	}

	@Override
	protected final RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance( LuminanceValue luminance,
			LuminanceValue lumMin, LuminanceValue lumMax )
	{
		RelativeDrivingLevel relativeDrivingLevel;
		if (lumMin.getCandelas() >= 0.008856 * lumMax.getCandelas()) {
			relativeDrivingLevel = super.cieGetRelativeDrivingLevelForLuminance(luminance, lumMin, lumMax);
		} else {

			final double vMax = RelativeDrivingLevel.RDL100.getValue().doubleValue();
			final double qLum = 7.787 * lumMin.getCandelas() / lumMax.getCandelas();
			// Same knee as vu in the forward direction: luminance at or above 0.008856 of lumMax
			// lies in the cubic section.
			if (luminance.getCandelas() >= 0.008856 * lumMax.getCandelas()) {
				// classic equation
				relativeDrivingLevel = new RelativeDrivingLevel(vMax * (Math.pow(luminance.getCandelas() / lumMax.getCandelas(), 1.0/3.0) - 0.138 - qLum) / (0.862 - qLum));
			}
			else {
				// inverse equation to the one used above it...
				relativeDrivingLevel = new RelativeDrivingLevel(vMax * qLum * (luminance.getCandelas()/lumMin.getCandelas()-1)/(0.862 - qLum));
			}
		}
		return relativeDrivingLevel;
	}

}

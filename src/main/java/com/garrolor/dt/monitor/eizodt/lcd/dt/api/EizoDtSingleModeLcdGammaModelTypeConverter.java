/*
 * Translates between GammaModelType constants and the integer codes 0 to 7, in both directions.
 * The two switches are exact inverses, and any value without a mapping raises
 * IllegalArgumentException.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelTypeConverter;

/**
 *
 * @see GammaModelTypeConverter
 *
 */
public final class EizoDtSingleModeLcdGammaModelTypeConverter implements GammaModelTypeConverter {
	@SuppressWarnings("javadoc")
	@Override
	public GammaModelType fromInt(final int modelTypeNumber) {
		// The order here must stay in step with toInt; for example, 3 gives GAMMA_FUNCTION, and
		// toInt(GAMMA_FUNCTION) gives 3.
		switch (modelTypeNumber) {
		case 0:
			return GammaModelType.ORIGINAL;
		case 1:
			return GammaModelType.DICOM;
		case 2:
			return GammaModelType.CIE_1976;
		case 3:
			return GammaModelType.GAMMA_FUNCTION;
		case 4:
			return GammaModelType.LOGARITHMIC_LUMINANCE_LINEAR;
		case 5:
			return GammaModelType.USERDEFINED;
		case 6:
			return GammaModelType.CRT;
		case 7:
			return GammaModelType.CIE_DIN6174;
		default:
			// Negative numbers and anything from 8 upward end here.
			throw new IllegalArgumentException("No mapping for modelTypeNumber " + modelTypeNumber + ".");
		}
	}

	@SuppressWarnings("javadoc")
	@Override
	public int toInt(final GammaModelType gammaModelType) {
		// A null argument makes the enum switch throw NullPointerException before any case is
		// tried.
		switch (gammaModelType) {
		case ORIGINAL:
			return 0;
		case DICOM:
			return 1;
		case CIE_1976:
			return 2;
		case GAMMA_FUNCTION:
			return 3;
		case LOGARITHMIC_LUMINANCE_LINEAR:
			return 4;
		case USERDEFINED:
			return 5;
		case CRT:
			return 6;
		case CIE_DIN6174:
			return 7;
		// Reached only by a constant that has no case above.
		default:
			throw new IllegalArgumentException("No mapping for gammaModelType " + gammaModelType + ".");
		}
	}
}

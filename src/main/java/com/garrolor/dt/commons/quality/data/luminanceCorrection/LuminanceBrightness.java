package com.garrolor.dt.commons.quality.data.luminanceCorrection;

/**
 * Hilfsmittel, um darzustellen, ob es sich um helle beziehungsweise dunkle Messbilder handelt.
 */
public enum LuminanceBrightness {

	/**
	 * Es handelt sich um helle Messbilder.
	 */
	BRIGHT,

	/**
	 * Es handelt sich um dunkle Messbilder.
	 */
	DARK
}

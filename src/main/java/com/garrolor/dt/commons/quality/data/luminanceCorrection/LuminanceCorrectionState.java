/*
 * Two states; getLabelId yields keys like luminanceCorrectionState.ENABLED.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

public enum LuminanceCorrectionState {

    DISABLED,

    ENABLED;

    public final String getLabelId() {
	return "luminanceCorrectionState." + name();
    }
}

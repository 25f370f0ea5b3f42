/*
 * Enumerates the conformance test dialogs, each naming the view that shows it;
 * FLASHABLE_TESTPATTERN and SIMPLE_TESTPATTERN share one view id, so a lookup by view id cannot
 * tell them apart.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.api;

public enum ConformanceTestDialogType implements DialogType {

	FLASHABLE_TESTPATTERN("testpatternEvaluation"),

	LUMINANCE_UNIFORMITY_MEASUREMENT("luminanceUniformityMeasurement"),

	MAXIMUM_CONTRAST_MEASUREMENT("maximumContrastMeasurement"),

	REFERENCE_MEASUREMENTS("referenceMeasurements"),

	SIMPLE_TESTPATTERN("testpatternEvaluation"),

	USERDEFINED_IMAGE("userdefinedImage"),

	VEIL_LUMINANCE_MEASUREMENT("veilLuminanceMeasurement");

	/**
	 * Fixed per constant by the constructor and returned unchanged by getViewId.
	 */
	private String viewId;

	private ConformanceTestDialogType(String viewId) {
		this.viewId = viewId;
	}

	@Override
	public String getViewId() {
		return viewId;
	}

}

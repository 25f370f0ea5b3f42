/*
 * Names each internal testpattern as an enum constant and maps it to a translated label through a
 * message key built from the constant's name. The name also serves as the stored identifier:
 * DefaultTestpatternInfo persists it as a string, and TestpatternInfoImporter resolves it with
 * valueOf. Renaming a constant therefore breaks existing data.
 */
package com.garrolor.dt.patgen.idents;

import com.garrolor.dt.commons.locale.MessageFormat;

/**
 * All identifying constants of internal testpatterns.
 */
public enum TestpatternIdent {
	ADCADJUSTLCD,
	ADCADJUSTMENTVARCOLOR,
	ASTIGMATISM,
	BARS,
	BRIGGS,
	COLORCONNECTION,
	CORRECTIONSQUARE,
	CROSS,
	DATA,
	DOUBLEGRAYRAMP,
	DYNAMICFOCUS,
	FLATBLACKFIELD,
	FLATBLUEFIELD,
	FLATGRAY50FIELD,
	FLATGREENFIELD,
	FLATREDFIELD,
	FLATWHITEFIELD,
	FORCEMODE,
	GEOMETRY,
	GRAY,
	GRAYBARS,
	GRAYRAMP,
	GRAYRAMP_STAR,
	GRID,
	LFSR_COLOR,
	LFSR_COLOR_50_SPLIT,
	LFSR_COLOR_SINGLE_PIXEL,
	LFSR_MONOCHROME,
	LFSR_MONOCHROME_50_SPLIT,
	LUMINANCE_UNIFORMITY_CHECK,
	MEASURE,
	MESSAGE,
	PIXEL_2_ON_OFF_HORIZONTAL,
	PIXEL_ON_OFF_HORIZONTAL,
	PIXEL_ON_OFF_VERTICAL,
	RESOLUTION,
	SMPTE,
	SQUARE,
	SQUARE_0_20,
	SQUARE_100_20,
	STATICFOCUS,
	TG18_AD,
	TG18_AFC,
	TG18_BR,
	TG18_CH,
	TG18_CT,
	TG18_CX,
	TG18_GA_03,
	TG18_GA_05,
	TG18_GA_08,
	TG18_GA_10,
	TG18_GA_15,
	TG18_GA_20,
	TG18_GA_25,
	TG18_GA_30,
	TG18_GN,
	TG18_GQ,
	TG18_GQB,
	TG18_GQN,
	TG18_GV,
	TG18_HD,
	TG18_KN,
	TG18_LN_01,
	TG18_LN_02,
	TG18_LN_03,
	TG18_LN_04,
	TG18_LN_05,
	TG18_LN_06,
	TG18_LN_07,
	TG18_LN_08,
	TG18_LN_09,
	TG18_LN_10,
	TG18_LN_11,
	TG18_LN_12,
	TG18_LN_13,
	TG18_LN_14,
	TG18_LN_15,
	TG18_LN_16,
	TG18_LN_17,
	TG18_LN_18,
	TG18_LPH_10,
	TG18_LPH_50,
	TG18_LPH_89,
	TG18_LPV_10,
	TG18_LPV_50,
	TG18_LPV_89,
	TG18_LS,
	TG18_MM,
	TG18_MM1,
	TG18_MM2,
	TG18_NS_10,
	TG18_NS_50,
	TG18_NS_89,
	TG18_OIQ,
	TG18_PQC,
	TG18_PX,
	TG18_QC,
	TG18_RH_10,
	TG18_RH_50,
	TG18_RH_89,
	TG18_RV_10,
	TG18_RV_50,
	TG18_RV_89,
	TG18_UN_10,
	TG18_UN_80,
	TG18_UNL_10,
	TG18_UNL_80,
	TP_TRIANGLE,
	VERILUM;

	/**
	 * Gets the translated label.
	 */
	public final String getLabel() {
		// Resolves the key from getLabelId via MessageFormat, so the text comes from that message
		// lookup rather than from the constant.
		return MessageFormat.getMessage(getLabelId());
	}

	/**
	 * @see #getLabel()
	 */
	public final String getLabelId() {
		// For SMPTE this builds testpattern.SMPTE, the key getLabel looks up.
		return new StringBuilder("testpattern.").append(name()).toString();
	}

}

/*
 * Sorts the TestpatternIdent constants into named groups, each group keeping a fixed array passed
 * through the varargs constructor. Callers read that array with getTestpatternIdents; for example,
 * DefaultTestpatternInfo.createTestpatternInfoList builds one info per element in array order.
 * Callers look up a display text through the key from getMessageId. Membership is not exclusive,
 * so one ident may sit in several groups.
 */
package com.garrolor.dt.patgen.idents;

/**
 * Collection of {@link TestpatternIdent}s that belong together..
 *
 */
public enum TestpatternGroup {
	AAPMANATOMICAL(TestpatternIdent.TG18_CH, TestpatternIdent.TG18_MM1, TestpatternIdent.TG18_MM2, TestpatternIdent.TG18_KN),
	AAPMETC(TestpatternIdent.TG18_AD, TestpatternIdent.TG18_AFC, TestpatternIdent.TG18_BR, TestpatternIdent.TG18_CT,
			TestpatternIdent.TG18_CX, TestpatternIdent.TG18_PQC, TestpatternIdent.TG18_PX, TestpatternIdent.TG18_QC),
	CRTSPECIALS(TestpatternIdent.ASTIGMATISM, TestpatternIdent.DYNAMICFOCUS, TestpatternIdent.GRID, TestpatternIdent.STATICFOCUS),
	/**
	 * SMPTE is listed here and in GENERALPURPOSE, so code walking all groups meets it twice.
	 */
	DIN(TestpatternIdent.SMPTE, TestpatternIdent.GEOMETRY, TestpatternIdent.GRAY, TestpatternIdent.RESOLUTION,
			TestpatternIdent.LUMINANCE_UNIFORMITY_CHECK),
	GENERALPURPOSE(TestpatternIdent.ADCADJUSTLCD, TestpatternIdent.ADCADJUSTMENTVARCOLOR, TestpatternIdent.BARS,
			TestpatternIdent.BRIGGS, TestpatternIdent.COLORCONNECTION, TestpatternIdent.FLATBLACKFIELD,
			TestpatternIdent.FLATWHITEFIELD, TestpatternIdent.FLATREDFIELD, TestpatternIdent.FLATGREENFIELD,
			TestpatternIdent.FLATBLUEFIELD, TestpatternIdent.FORCEMODE, TestpatternIdent.GRAYBARS, TestpatternIdent.GRAYRAMP,
			TestpatternIdent.DOUBLEGRAYRAMP, TestpatternIdent.SMPTE, TestpatternIdent.VERILUM, TestpatternIdent.TP_TRIANGLE,
			TestpatternIdent.SQUARE_0_20, TestpatternIdent.SQUARE_100_20),
	HIDDEN(TestpatternIdent.GRAYRAMP_STAR, TestpatternIdent.MEASURE, TestpatternIdent.LFSR_COLOR,
			TestpatternIdent.LFSR_COLOR_50_SPLIT, TestpatternIdent.LFSR_MONOCHROME, TestpatternIdent.LFSR_MONOCHROME_50_SPLIT,
			TestpatternIdent.TG18_HD, TestpatternIdent.TG18_LS, TestpatternIdent.TG18_MM, TestpatternIdent.MESSAGE,
			TestpatternIdent.PIXEL_ON_OFF_HORIZONTAL, TestpatternIdent.PIXEL_2_ON_OFF_HORIZONTAL),
	INACCESSIBLE(TestpatternIdent.CORRECTIONSQUARE, TestpatternIdent.DATA, TestpatternIdent.SQUARE),
	/**
	 * TG18_GN belongs to this group and also appears in TG18_LN.
	 */
	TG18_G(TestpatternIdent.TG18_GN, TestpatternIdent.TG18_GV),
	TG18_GA(TestpatternIdent.TG18_GA_10, TestpatternIdent.TG18_GA_15, TestpatternIdent.TG18_GA_20, TestpatternIdent.TG18_GA_25,
			TestpatternIdent.TG18_GA_30, TestpatternIdent.TG18_GA_03, TestpatternIdent.TG18_GA_05, TestpatternIdent.TG18_GA_08),
	TG18_GQ(TestpatternIdent.TG18_GQ, TestpatternIdent.TG18_GQB, TestpatternIdent.TG18_GQN),
	TG18_LN(TestpatternIdent.TG18_LN_01, TestpatternIdent.TG18_LN_02, TestpatternIdent.TG18_LN_03, TestpatternIdent.TG18_LN_04,
			TestpatternIdent.TG18_LN_05, TestpatternIdent.TG18_LN_06, TestpatternIdent.TG18_LN_07, TestpatternIdent.TG18_LN_08,
			TestpatternIdent.TG18_LN_09, TestpatternIdent.TG18_LN_10, TestpatternIdent.TG18_LN_11, TestpatternIdent.TG18_LN_12,
			TestpatternIdent.TG18_LN_13, TestpatternIdent.TG18_LN_14, TestpatternIdent.TG18_LN_15, TestpatternIdent.TG18_LN_16,
			TestpatternIdent.TG18_GN, TestpatternIdent.TG18_LN_17, TestpatternIdent.TG18_GN),
	TG18_LP(TestpatternIdent.TG18_LPH_10, TestpatternIdent.TG18_LPH_50, TestpatternIdent.TG18_LPH_89, TestpatternIdent.TG18_LPV_10,
			TestpatternIdent.TG18_LPV_50, TestpatternIdent.TG18_LPV_89),
	TG18_R(TestpatternIdent.TG18_NS_10, TestpatternIdent.TG18_NS_50, TestpatternIdent.TG18_NS_89, TestpatternIdent.TG18_RH_10,
			TestpatternIdent.TG18_RH_50, TestpatternIdent.TG18_RH_89, TestpatternIdent.TG18_RV_10, TestpatternIdent.TG18_RV_50,
			TestpatternIdent.TG18_RV_89),
	TG18_UN(TestpatternIdent.TG18_UN_10, TestpatternIdent.TG18_UN_80, TestpatternIdent.TG18_UNL_10, TestpatternIdent.TG18_UNL_80);
	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor and never replaced; the order of the constructor arguments is
	 * the order callers see.
	 */
	private final TestpatternIdent[] idents;

	/**
	 * Enum constructors are implicitly private; the varargs form lets each constant list any
	 * number of idents.
	 */
	private TestpatternGroup(final TestpatternIdent... idents) {
		this.idents = idents;
	}

	/**
	 * Prefixes the constant's name, so DIN yields testpatternGroup.DIN; renaming a constant
	 * changes its message key.
	 */
	public String getMessageId() {
		return new StringBuilder("testpatternGroup.").append(name()).toString();
	}

	/**
	 * Returns the array held by the constant itself, so every call for the same group yields the
	 * same instance.
	 */
	public TestpatternIdent[] getTestpatternIdents() {
		return idents;
	}
}

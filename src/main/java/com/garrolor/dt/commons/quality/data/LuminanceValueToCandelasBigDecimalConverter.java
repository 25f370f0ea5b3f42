package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.BigDecimalConverter;

/**
 * Converter for luminance value to candelas
 */
public class LuminanceValueToCandelasBigDecimalConverter implements BigDecimalConverter<LuminanceValue> {

	/**
	 * The converter holds no state, so one shared instance serves every caller.
	 */
	private static final LuminanceValueToCandelasBigDecimalConverter INSTANCE = new LuminanceValueToCandelasBigDecimalConverter();

	public static LuminanceValueToCandelasBigDecimalConverter getInstance() {
		return INSTANCE;
	}

	/**
	 * Convert {@link LuminanceValue} <code>luminance</code> to {@link BigDecimal}
	 * 
	 * @param luminance
	 *            {@link LuminanceValue} to be converted
	 * @return {@link BigDecimal}
	 * @see BigDecimal#fromNumber(java.lang.Number)
	 */
	@Override
	public final BigDecimal toBigDecimal(final LuminanceValue luminance) {
		// A null luminance throws NullPointerException from the getter call. The result holds only
		// the candelas, and chromaticity is dropped.
		return BigDecimal.fromNumber(luminance.getCandelas());
	}

}

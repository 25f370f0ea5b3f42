package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.BigDecimalConverter;

/**
 * Converter for luminance value to y-value
 */
public class LuminanceValueToYValueBigDecimalConverter implements BigDecimalConverter<LuminanceValue> {

	/**
	 * The converter holds no state, so one shared instance serves every caller.
	 */
	private static final LuminanceValueToYValueBigDecimalConverter INSTANCE = new LuminanceValueToYValueBigDecimalConverter();

	public static final LuminanceValueToYValueBigDecimalConverter getInstance() {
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
		// A null luminance throws NullPointerException from the getter call. Only the CIE y
		// chromaticity is kept.
		return BigDecimal.fromNumber(luminance.getY());
	}
}

/*
 * Converts any Number to the package's BigDecimal through BigDecimal.fromNumber, whatever the
 * NUMBER type parameter is.
 */
package com.garrolor.dt.commons.math;

import java.io.Serializable;

public class NumberBigDecimalConverter<NUMBER extends Number & Comparable<? super NUMBER>> implements BigDecimalConverter<NUMBER>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public final BigDecimal toBigDecimal(final Number number) {
		return BigDecimal.fromNumber(number);
	}

}

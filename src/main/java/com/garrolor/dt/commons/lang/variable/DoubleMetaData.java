/*
 * Metadata for Double variables, parsing configured strings with Double.valueOf and inheriting the
 * min/max checks, which use Double.compareTo.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class DoubleMetaData extends AbstractComparableMetaData<Double> {
	private static final long serialVersionUID = 1L;

	public DoubleMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
		this(propertyAccess, identifier, null, null, null, null);
	}

	public DoubleMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Double defaultValue) throws IllegalArgumentException {
		this(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, null, null);
	}

	public DoubleMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Double defaultValue, Double minValue, Double maxValue) throws IllegalArgumentException {
		super(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, minValue, maxValue);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected DoubleMetaData() {
		super();
	}

	@Override
	public final Double fromString(String value) throws ConversionException {
		if (value == null) {
			return null;
		}
		try {
			// Accepts forms such as "1e3", "NaN" and "Infinity". Because Double.compareTo orders
			// NaN above every other value, NaN passes a min check but fails any max check, and
			// -0.0 sorts below 0.0.
			return Double.valueOf(value);
		} catch (NumberFormatException nfExc) {
			throw new ConversionException(value, this, nfExc);
		}
	}
}

/*
 * Metadata for Float variables, parsing configured strings with Float.valueOf and inheriting the
 * bound checks, which use Float.compareTo.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class FloatMetaData extends AbstractComparableMetaData<Float> {
	private static final long serialVersionUID = 1L;

	public FloatMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
		this(propertyAccess, identifier, null, null, null, null);
	}

	public FloatMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Float defaultValue) throws IllegalArgumentException {
		this(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, null, null);
	}

	public FloatMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Float defaultValue, Float minValue, Float maxValue) throws IllegalArgumentException {
		super(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, minValue, maxValue);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected FloatMetaData() {
		super();
	}

	@Override
	public final Float fromString(String value) throws ConversionException {
		if (value == null) {
			return null;
		}
		try {
			// Magnitudes beyond the float range do not fail here: "3.5e38" yields Infinity. Only
			// malformed text such as "1,5" is wrapped in ConversionException.
			return Float.valueOf(value);
		} catch (NumberFormatException nfExc) {
			throw new ConversionException(value, this, nfExc);
		}
	}
}

/*
 * Metadata for Integer variables, parsing configured default, min and max strings with
 * Integer.decode and inheriting the inclusive range checks.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class IntegerMetaData extends AbstractComparableMetaData<Integer> {
	private static final long serialVersionUID = 1L;

	public IntegerMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
		this(propertyAccess, identifier, null, null, null, null);
	}

	public IntegerMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Integer defaultValue) throws IllegalArgumentException {
		this(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, null, null);
	}

	public IntegerMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Integer defaultValue, Integer minValue, Integer maxValue)
					throws IllegalArgumentException {
		super(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, minValue, maxValue);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected IntegerMetaData() {
		super();
	}

	@Override
	public final Integer fromString(String value) throws ConversionException {
		if (value == null) {
			return null;
		}
		try {
			// Integer.decode reads "0x10" as 16, "-#F" as -15 and "010" as 8 (octal), so "08"
			// fails; values beyond the int range, such as "2147483648", also fail and are wrapped
			// in ConversionException.
			return Integer.decode(value);
		} catch (NumberFormatException nfExc) {
			throw new ConversionException(value, this, nfExc);
		}
	}
}

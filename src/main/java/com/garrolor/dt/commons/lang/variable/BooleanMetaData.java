/*
 * Metadata for Boolean variables, converting configured strings with Boolean.valueOf and adding no
 * checks beyond the null policy.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class BooleanMetaData extends AbstractMetaData<Boolean> {
	private static final long serialVersionUID = 1L;

	public BooleanMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
		this(propertyAccess, identifier, null, null, null, null);
	}

	public BooleanMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Boolean defaultValue) throws IllegalArgumentException {
		super(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected BooleanMetaData() {
		super();
	}

	@Override
	public final Boolean fromString(String value) throws ConversionException {
		if (value == null) {
			return null;
		}
		try {
			// Only "true", in any letter case, gives true; every other non-null string, such as
			// "yes" or "1", gives false.
			return Boolean.valueOf(value);
		} catch (NumberFormatException nfExc) {
			throw new ConversionException(value, this, nfExc);
		}
	}
}

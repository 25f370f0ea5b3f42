/*
 * Metadata for Byte variables, parsing configured default, min and max strings with Byte.decode
 * and inheriting the range checks.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class ByteMetaData extends AbstractComparableMetaData<Byte> {
	private static final long serialVersionUID = 1L;

	public ByteMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
		this(propertyAccess, identifier, null, null, null, null);
	}

	public ByteMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Byte defaultValue) throws IllegalArgumentException {
		this(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, null, null);
	}

	public ByteMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Byte defaultValue, Byte minValue, Byte maxValue) throws IllegalArgumentException {
		super(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, minValue, maxValue);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected ByteMetaData() {
		super();
	}

	@Override
	public final Byte fromString(String value) throws ConversionException {
		if (value == null) {
			return null;
		}
		try {
			// Byte.decode accepts a sign plus decimal, hex ("0x7F" or "#7F" gives 127) or octal
			// with a leading zero ("010" gives 8); out-of-range text such as "128" fails and is
			// wrapped in ConversionException.
			return Byte.decode(value);
		} catch (NumberFormatException nfExc) {
			throw new ConversionException(value, this, nfExc);
		}
	}
}

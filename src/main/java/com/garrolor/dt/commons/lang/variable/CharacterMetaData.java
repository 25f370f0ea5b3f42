/*
 * Metadata for Character variables, turning a configured one-character string into the value and
 * inheriting the range checks, which compare char codes.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class CharacterMetaData extends AbstractComparableMetaData<Character> {
	private static final long serialVersionUID = 1L;

	public CharacterMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
		this(propertyAccess, identifier, null, null, null, null);
	}

	public CharacterMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Character defaultValue) throws IllegalArgumentException {
		this(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, null, null);
	}

	public CharacterMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, Character defaultValue, Character minValue, Character maxValue) throws IllegalArgumentException {
		super(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, minValue, maxValue);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected CharacterMetaData() {
		super();
	}

	@Override
	public final Character fromString(String value) throws ConversionException {
		// An empty string counts as unset, so a property holding "" for minValue leaves the lower
		// bound open rather than failing.
		if (value == null || value.length() == 0) {
			return null;
		}

		// Whitespace counts as a character: " a" has length 2 and is rejected with an
		// IllegalArgumentException as the cause.
		if (value.length() != 1) {
			throw new ConversionException(value, this,
					new IllegalArgumentException("expected value.length is 1 but was " + value.length()));
		}
		try {
			return value.charAt(0);
		} catch (NumberFormatException nfExc) {
			throw new ConversionException(value, this, nfExc);
		}
	}
}

/*
 * Variable holding a Character, whose bounds compare characters by code, so 'Z' lies below 'a'.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class CharacterVariable extends DefaultComparableVariable<Character, ComparableMetaData<Character>> {

	private static final long serialVersionUID = 1L;

	public CharacterVariable(Character value, ComparableMetaData<Character> metaData) throws InvalidValueException,
			IllegalArgumentException {
		super(value, metaData);
	}

	public CharacterVariable(Character value, PropertyAccess propertyAccess, String identifier)
			throws InvalidValueException, IllegalArgumentException {
		// Builds its own CharacterMetaData from propertyAccess, so bounds and default come only
		// from configuration under this identifier.
		this(value, new CharacterMetaData(propertyAccess, identifier));
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected CharacterVariable() {
		super();
	}
}

/*
 * Variable holding a Float, validated against optional bounds from its metadata.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class FloatVariable extends DefaultComparableVariable<Float, ComparableMetaData<Float>> {

	private static final long serialVersionUID = 1L;

	public FloatVariable(Float value, ComparableMetaData<Float> metaData) throws InvalidValueException,
			IllegalArgumentException {
		super(value, metaData);
	}

	public FloatVariable(Float value, PropertyAccess propertyAccess, String identifier)
			throws InvalidValueException, IllegalArgumentException {
		// A null value takes the configured default; if that is also null, it is accepted only
		// while nulls are allowed.
		this(value, new FloatMetaData(propertyAccess, identifier));
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected FloatVariable() {
		super();
	}
}

/*
 * Variable holding a Byte, validated against optional min and max bounds from its metadata.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class ByteVariable extends DefaultComparableVariable<Byte, ComparableMetaData<Byte>> {

	private static final long serialVersionUID = 1L;

	public ByteVariable(Byte value, ComparableMetaData<Byte> metaData) throws InvalidValueException,
			IllegalArgumentException {
		super(value, metaData);
	}

	public ByteVariable(Byte value, PropertyAccess propertyAccess, String identifier)
			throws InvalidValueException, IllegalArgumentException {
		// With fresh metadata and no configured bounds or default, a null value passes validation,
		// because nulls are allowed unless configured otherwise.
		this(value, new ByteMetaData(propertyAccess, identifier));
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected ByteVariable() {
		super();
	}
}

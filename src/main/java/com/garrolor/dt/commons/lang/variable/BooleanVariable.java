/*
 * Variable holding a Boolean, checked against its metadata on construction and on every write.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class BooleanVariable extends DefaultVariable<Boolean, MetaData<Boolean>> {

	private static final long serialVersionUID = 1L;

	public BooleanVariable(Boolean value, MetaData<Boolean> metaData) throws InvalidValueException,
			IllegalArgumentException {
		super(value, metaData);
	}

	public BooleanVariable(Boolean value, PropertyAccess propertyAccess, String identifier)
			throws InvalidValueException, IllegalArgumentException {
		// Creates a separate BooleanMetaData configured only from propertyAccess, so setWriteable
		// on it affects this variable alone; a null value is replaced by the configured default.
		this(value, new BooleanMetaData(propertyAccess, identifier));
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected BooleanVariable() {
		super();
	}
}

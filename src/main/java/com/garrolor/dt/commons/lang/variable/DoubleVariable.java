/*
 * Variable holding a Double, checked against metadata bounds on construction and on each setValue.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

public class DoubleVariable extends DefaultComparableVariable<Double, ComparableMetaData<Double>> {

	private static final long serialVersionUID = 1L;

	public DoubleVariable(Double value, ComparableMetaData<Double> metaData) throws InvalidValueException,
			IllegalArgumentException {
		super(value, metaData);
	}

	public DoubleVariable(Double value, PropertyAccess propertyAccess, String identifier)
			throws InvalidValueException, IllegalArgumentException {
		// The metadata is created per variable from configuration alone; its bounds and default
		// are fixed once this constructor returns.
		this(value, new DoubleMetaData(propertyAccess, identifier));
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected DoubleVariable() {
		super();
	}
}

/*
 * Variable base for Comparable values; it adds no behaviour to DefaultVariable but requires
 * ComparableMetaData, so the min and max bound checks apply to every write.
 */
package com.garrolor.dt.commons.lang.variable;

import java.io.Serializable;

public class DefaultComparableVariable<TYPE extends Comparable<TYPE> & Serializable, METADATA extends ComparableMetaData<TYPE>>
		extends DefaultVariable<TYPE, METADATA> implements ComparableVariable<TYPE, METADATA> {
	private static final long serialVersionUID = 1L;

	public DefaultComparableVariable(TYPE value, METADATA metaData) throws InvalidValueException,
	IllegalArgumentException {
		super(value, metaData);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected DefaultComparableVariable() {
		super();
	}
}

package com.garrolor.dt.commons.lang.variable;

import java.io.Serializable;

/**
 * This interface is a {@link Variable} extension for comparable values.
 * 
 * @param TYPE
 * @param METADATA
 *            The underlying MetaData implementation
 */
public interface ComparableVariable<TYPE extends Comparable<TYPE> & Serializable, METADATA extends MetaData<TYPE>>
		extends Variable<TYPE, METADATA> {
}

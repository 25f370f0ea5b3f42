package com.garrolor.dt.commons.lang.variable;

import java.io.Serializable;

/**
 * This interface is a {@link MetaData} extension for comparable values.
 * 
 * @param TYPE
 */
public interface ComparableMetaData<TYPE extends Comparable<TYPE> & Serializable> extends MetaData<TYPE>{
	/**
	 * Returns the max value.
	 * 
	 * @return
	 */
	public TYPE getMaxValue();

	/**
	 * Returns the min value.
	 * 
	 * @return
	 */
	public TYPE getMinValue();
}

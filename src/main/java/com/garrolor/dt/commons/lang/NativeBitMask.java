package com.garrolor.dt.commons.lang;

/**
 * Both accessors return raw ints; no range or bit relation between them is fixed here.
 */
public interface NativeBitMask
{
	/**
	 * Retrieves the value.
	 * 
	 * @return int, value
	 */
	int getValue();

	/**
	 * Retrieves the mask.
	 * 
	 * @return int, mask
	 */
	int getMask();
}

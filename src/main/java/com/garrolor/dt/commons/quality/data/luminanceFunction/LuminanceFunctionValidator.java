package com.garrolor.dt.commons.quality.data.luminanceFunction;

import java.io.Serializable;
import java.util.SortedSet;

/**
 * In FrontSensorReferenceFunctionValidator, the invalid keys are exactly the function's keys that
 * are absent from the valid keys.
 */
public interface LuminanceFunctionValidator<K extends Comparable<? super K> & Serializable> {
	/** Returns a sorted set of all invalid keys.
	 *  @return Returns a sorted set of all invalid keys.
	 */
	public SortedSet<K> getInvalidKeys();

	/** Returns the validated luminance function.
	 *  @return Returns the validated luminance function.
	 */
	public AbstractLuminanceFunction<K> getValidatedLuminanceFunction();

	/** Returns a sorted set of all valid keys.
	 *  @return Returns a sorted set of all valid keys.
	 */
	public SortedSet<K> getValidKeys();
}

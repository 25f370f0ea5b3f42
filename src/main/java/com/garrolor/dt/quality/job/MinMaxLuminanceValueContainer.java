package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 * Container of a minimum LuminanceValue, stored in minLuminance, and a maximum LuminanceValue, stored in
 * maxLuminance.
 */
public class MinMaxLuminanceValueContainer {

	private final LuminanceValue	minLuminance;
	private final LuminanceValue	maxLuminance;

	/**
	 * Neither value is checked, so either may be null.
	 */
	public MinMaxLuminanceValueContainer(final LuminanceValue minLuminance, final LuminanceValue maxLuminance){
		this.minLuminance = minLuminance;
		this.maxLuminance = maxLuminance;
	}

	public final LuminanceValue getMaxLuminance(){
		return this.maxLuminance;
	}

	public final LuminanceValue getMinLuminance(){
		return this.minLuminance;
	}
}

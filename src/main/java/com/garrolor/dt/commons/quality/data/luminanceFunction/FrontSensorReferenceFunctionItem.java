/*
 * Luminance function item keyed by a Double front sensor value and holding a reference luminance
 * value; getKey returns the key the superclass stores, through doGetKey.
 */
package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import javax.persistence.Entity;

@Entity
public class FrontSensorReferenceFunctionItem extends LuminanceFunctionItem<Double> {
	@Deprecated
	public FrontSensorReferenceFunctionItem() {
		/*empty*/
	}

	public FrontSensorReferenceFunctionItem(final Double frontSensorValue_, final LuminanceValue referenceLuminanceValue_) {
		super(frontSensorValue_, referenceLuminanceValue_);
	}

	@Override
	public Double getKey() {
		return doGetKey();
	}
}

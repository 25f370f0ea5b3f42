/*
 * Luminance function item keyed by a LuminanceValue and holding a reference LuminanceValue; getKey
 * is marked @Embedded, so under JPA the key is stored as an embedded value.
 */
package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import javax.persistence.Embedded;

public class LuminanceValueReferenceFunctionItem extends
		LuminanceFunctionItem<LuminanceValue> {
	@Deprecated
	public LuminanceValueReferenceFunctionItem() {
		/* empty */
	}

	public LuminanceValueReferenceFunctionItem(final LuminanceValue luminanceValue_,
			final LuminanceValue referenceLuminanceValue_) {
		super(luminanceValue_, referenceLuminanceValue_);
	}

	@Override
	@Embedded
	public LuminanceValue getKey() {
		return doGetKey();
	}
}

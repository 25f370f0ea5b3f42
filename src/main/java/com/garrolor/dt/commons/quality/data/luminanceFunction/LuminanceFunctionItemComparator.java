/*
 * Orders luminance function items by their keys, using the keys' own compareTo; both items must be
 * non-null, which Verify.notNull checks before any key is read.
 */
package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.verifier.Verify;

import java.io.Serializable;
import java.util.Comparator;

public class LuminanceFunctionItemComparator<K extends Comparable<? super K> & Serializable> implements Comparator<LuminanceFunctionItem<K>>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public final int compare(final LuminanceFunctionItem<K> item1_, final LuminanceFunctionItem<K> item2_) throws NullPointerException {
		Verify.notNull("item1", item1_);
		Verify.notNull("item2", item2_);

		return item1_.getKey().compareTo(item2_.getKey());
	}
}

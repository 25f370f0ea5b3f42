package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Abstract class for validate {@link AbstractLuminanceFunction}
 */
public abstract class AbstractLuminanceFunctionValidator<K extends Comparable<? super K> & Serializable>
    implements LuminanceFunctionValidator<K> {

	/**
	 * Held by reference and never changed here; getValidatedLuminanceFunction works on a clone.
	 */
	private final AbstractLuminanceFunction<K> luminanceFunction;
	/**
	 * Built once on the first getMap call; later changes to the function are not reflected.
	 */
	private SortedMap<K, LuminanceValue> map;

	/**
	 * Constructor
	 *
	 * @param luminanceFunction
	 */
	public AbstractLuminanceFunctionValidator(AbstractLuminanceFunction<K> luminanceFunction) {
		this.luminanceFunction = luminanceFunction;
	}

    /**
	 * Check, that this luminance function is monotonic.
	 * @param increasing order
	 * @param strictly
	 * @return true, when this luminance function is monotonic
	 */
	@SuppressWarnings("rawtypes")
	public final boolean isMonotonic(boolean increasing, boolean strictly) {
    	// Items come in key order and are compared by luminance value, not by key.
    	final Iterator<LuminanceFunctionItem<K>> i = luminanceFunction.getLuminanceFunctionItemCollection().iterator();
		return DTMath.isMonotonic(increasing, strictly, new Comparator<LuminanceFunctionItem>() {
			public int compare(LuminanceFunctionItem lfi1, LuminanceFunctionItem lfi2) {
				LuminanceValue lv1 = lfi1.getLuminanceValue();
				LuminanceValue lv2 = lfi2.getLuminanceValue();
				return lv1.compareTo(lv2);
			};
		}, i);
    }

	/**
	 * Validate the luminance function, remove all invalid {@link LuminanceFunctionItem}.
	 *
	 * <p>The invalid keys will be found in method {@link #getInvalidKeys()}
	 *
	 * @see #getInvalidKeys()
	 *
	 * @return the cloned luminance function with only valid values.
	 */
	@Override
	public AbstractLuminanceFunction<K> getValidatedLuminanceFunction() {
		// Clones first so the original keeps its invalid entries; each invalid key is then removed
		// from the copy.
		AbstractLuminanceFunction<K> result = luminanceFunction.clone();
		for (K key : getInvalidKeys())
			result.remove(key);
		return result;
	}

    /**
     * True only when the first has strictly fewer candelas: 10 vs 12 gives true, 10 vs 10 gives
     * false.
     */
    public final boolean isValueAscending(Map.Entry<K, LuminanceValue> en1, Map.Entry<K, LuminanceValue> en2) {
    	LuminanceValue lv1 = en1.getValue();
		LuminanceValue lv2 = en2.getValue();
		if (lv1.getCandelas() < lv2.getCandelas())
    		return true;
		return false;
    }

    protected final AbstractLuminanceFunction<K> getLuminanceFunction() {
    	return luminanceFunction;
    }

    protected final SortedMap<K, LuminanceValue> getMap() {
    	if (map == null) {
        	SortedMap<K, LuminanceValue> result = new TreeMap<K, LuminanceValue>();
        	for (LuminanceFunctionItem<K> lfi : luminanceFunction.getLuminanceFunctionItemCollection())
        		result.put(lfi.getKey(), lfi.getLuminanceValue());
        	map = result;
    	}
    	return map;
    }
}

package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class FrontSensorReferenceFunctionValidator extends
		AbstractLuminanceFunctionValidator<Double> {

	public FrontSensorReferenceFunctionValidator(final FrontSensorReferenceFunction luminanceFunction_) {
		super(luminanceFunction_);
	}

	/**
	 * Invalid keys are every key of the function minus getValidKeys(). The two sets together cover
	 * all keys.
	 */
	@Override
	public final SortedSet<Double> getInvalidKeys() {
		final SortedSet<Double> result = new TreeSet<Double>(getMap().keySet());

		result.removeAll(getValidKeys());

		return result;
	}

	@Override
	public final SortedSet<Double> getValidKeys() {
		/** Iterate from the smallest to the largest key and keep only
		 *  entries whose value ascends compared to the last kept entry.
		 *  The entry with the largest key is always kept.
		 */
		final Deque<Map.Entry<Double, LuminanceValue>> truncatedList = new LinkedList<Map.Entry<Double, LuminanceValue>>();

		for(Map.Entry<Double, LuminanceValue> currentItem : getMap().entrySet())
		{
			if(!truncatedList.isEmpty())
			{
				final Map.Entry<Double, LuminanceValue> lastItem = truncatedList.getLast();

				if(!isValueAscending(lastItem, currentItem))
				{
					// The largest key is kept even when its value does not ascend. Each entry is
					// compared with the last kept entry, not the previous one. For example, with
					// keys 10, 20, 30, 40, where 30 does not ascend from 20 but 40 does, the valid
					// keys are 10, 20 and 40.
					if(!currentItem.getKey().equals(getMap().lastKey()))
						continue;
				}
			}

			truncatedList.add(currentItem);
		}

		// An empty map yields an empty set. lastKey() is only called once an entry has been kept.
		final SortedSet<Double> result = new TreeSet<>();

		for(Map.Entry<Double, LuminanceValue> entry : truncatedList)
			result.add(entry.getKey());

		return result;
	}
}

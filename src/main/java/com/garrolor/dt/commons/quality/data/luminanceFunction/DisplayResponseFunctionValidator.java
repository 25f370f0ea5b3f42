package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The default {@link AbstractDisplayResponseFunctionValidator} implementation
 * which can be used to validate a given {@link DisplayResponseFunction}. This
 * class is designed to check the original measured data.
 */
public class DisplayResponseFunctionValidator extends AbstractDisplayResponseFunctionValidator {

	/**
	 * The lowerBorder of the cut off range. All values below this color value
	 * are definitely allowed to be cut off.
	 */
	private ColorValueMonochrome lowerBorder;
	/**
	 * The upperBorder of the cut off range. All values above this color value
	 * are definitely allowed to be cut off.
	 */
	private ColorValueMonochrome upperBorder;

	/**
	 * Creates a new display response function validator to validate the given
	 * function.
	 *
	 * @param displayResponseFunction The function to validate.
	 */
	public DisplayResponseFunctionValidator(DisplayResponseFunction displayResponseFunction) {
		super(displayResponseFunction);
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final SortedSet<ColorValueMonochrome> getInvalidKeys() {
		// Invalid keys are exactly the keys that getValidKeys does not return.
		SortedSet<ColorValueMonochrome> resultSet = new TreeSet<>(getMap().keySet());
		resultSet.removeAll(getValidKeys());
		return resultSet;
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final SortedSet<ColorValueMonochrome> getValidKeys() {
		// Decreasing luminance is handled by key position. Below the lower border (8-bit 8 by
		// default), everything accepted so far is dropped and the walk restarts at the current
		// entry. Between the borders, accepted entries are popped until the current one ascends.
		// Above the upper border (8-bit 247 by default), the walk stops, so that key and all later
		// keys are invalid.
		Deque<Map.Entry<ColorValueMonochrome, LuminanceValue>> acceptedEntries = new LinkedList<>();
		for (Map.Entry<ColorValueMonochrome, LuminanceValue> currentEntry : getMap().entrySet()) {
			if (!acceptedEntries.isEmpty()) {
				Map.Entry<ColorValueMonochrome, LuminanceValue> lastAcceptedEntry = acceptedEntries.getLast();
				if (!isValueAscending(lastAcceptedEntry, currentEntry)) {
					/*
					 * The luminance of the current entry is smaller then the
					 * luminance of the last entry. Now we are in a non monotonic
					 * ascending range.
					 *
					 * If we are in the acceptance range we will assume that the
					 * previous entries are the real outliers.
					 *
					 * If we are not in the acceptance range we will remove all
					 * previous entries to calculate the range with the valid
					 * borders again.
					 */
					if (currentEntry.getKey().compareTo(getLowerBorder()) >= 0) {
						/*
						 * Stop processing if key is greater then the upper
						 * acceptance border.
						 */
						if (currentEntry.getKey().compareTo(getUpperBorder()) > 0) {
							break;
						}
						while (!acceptedEntries.isEmpty() && (!isValueAscending(acceptedEntries.getLast(), currentEntry))) {
							/*
							 * Remove the last elements, because it is probable
							 * that they are the real outliers, until monotony
							 * is restored.
							 */
							LogHelper.warn(this, "The luminance values between %s and %s are not monotonic ascending. Removing color value %s (luminance: %s)", getLowerBorder(), getUpperBorder(), acceptedEntries.getLast().getKey(), acceptedEntries.getLast().getValue());
							acceptedEntries.removeLast();
						}
					} else {
						/*
						 * Not in acceptance range. Remove all previous entries
						 * and take the most valid one as a start.
						 */
						acceptedEntries.clear();
					}
				}
			}
			// Reached unless the loop stopped, so the current entry is always kept as the new last
			// accepted entry.
			acceptedEntries.add(currentEntry);
		}
		/*
		 * The accepted items have now a monotonic ascending luminance value.
		 * Return them.
		 */
		SortedSet<ColorValueMonochrome> validKeys = new TreeSet<>();
		for (Map.Entry<ColorValueMonochrome, LuminanceValue> acceptedEntry : acceptedEntries) {
			validKeys.add(acceptedEntry.getKey());
		}
		return validKeys;
	}

	/**
	 * Returns if the difference of the luminace value between the two
	 * entries is in the correct range. The parameters need to be given as
	 * last to current entry.
	 *
	 * This method is only a utility method for sub classes to check if a value
	 * is in a smooth range.
	 *
	 * If the current luminance is not > 10 candela then returns always true
	 * (no check possible)
	 *
	 * If last entry has a luminance greater then 10:
	 *
	 * (currentKey - lastKey) * lastLuminance / 2 >= currentLuminance - lastLuminance
	 *
	 * If last entry has a luminance not greater then 10:
	 *
	 * (currentKey - lastKey) * 20 >= currentLuminance - lastLuminance
	 *
	 * @param last The last entry.
	 * @param current The current entry.
	 * @return True, if the average gradient is "smooth".
	 */
	public final boolean isDifferenceInRange(Map.Entry<ColorValueMonochrome, LuminanceValue> last, Map.Entry<ColorValueMonochrome, LuminanceValue> current) {
		// Example: a key step of 5 with last 50 cd allows a rise up to 50 * 5 / 2 = 125 cd. With
		// last 8 cd, current 100 cd, the limit is 20 * 5 = 100, so a rise of 92 passes.
		double lastLuminanceValue = last.getValue().getCandelas();
		double currentLuminance = current.getValue().getCandelas();
		/*
		 * Only luminance values greater than 10 candela are checked.
		 */
		final double maxDifference = 1.0;
		if (currentLuminance > (10 * maxDifference)) {
			double diff = current.getKey().getPercentalValue() - last.getKey().getPercentalValue();
			double maximumAllowedDifference = 20 * diff;
			if (lastLuminanceValue > 10) {
				maximumAllowedDifference = last.getValue().getCandelas() * diff / 2.0;
			}
			return (currentLuminance - lastLuminanceValue) <= maximumAllowedDifference;
		} else {
			/*
			 * Ignoring the range checking for luminance values not greater
			 * then 10 candela.
			 */
			return true;
		}

	}

	/**
	 * Returns the lower cut off border, read from the system property
	 * drfLowerCutBorderValue as 8 bit value (default 8).
	 */
	private ColorValueMonochrome getLowerBorder() {
		// Read once per instance. Changing the system property later does not affect this
		// validator.
		if (this.lowerBorder == null) {
			// for 8bit value monotone color
			int digitalColorValue = getPropertyValue("drfLowerCutBorderValue", 8);
			this.lowerBorder = ColorValueMonochrome.createFrom8Bit(digitalColorValue);
		}
		return this.lowerBorder;
	}

	/**
	 * Reads an int system property by property key. Returns defaultValue if
	 * it could not be read.
	 */
	private int getPropertyValue(String propertyKey, int defaultValue) {
		try {
			// A missing property gives null, and Integer.parseInt(null) throws
			// NumberFormatException, so the default is used. The range is not checked here.
			String propertyString = System.getProperty(propertyKey);
			return Integer.parseInt(propertyString);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns the upper cut off border, read from the system property
	 * drfUpperCutBorderValue as 8 bit value (default 247).
	 */
	private ColorValueMonochrome getUpperBorder() {
		if (this.upperBorder == null) {
			// for 8bit value monotone color
			int digitalColorValue = getPropertyValue("drfUpperCutBorderValue", 247);
			this.upperBorder = ColorValueMonochrome.createFrom8Bit(digitalColorValue);
		}
		return this.upperBorder;
	}
} // class

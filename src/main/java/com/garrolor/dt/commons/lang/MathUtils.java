/*
 * Static helpers over varargs numbers: inclusive range check, maximum, minimum, mean and sum.
 */
package com.garrolor.dt.commons.lang;

/**
 * Helper methods working on <b>integer</b> and <b>double</b> values.
 * 
 * 
 */
public final class MathUtils {

	private MathUtils() {
		// not needed here
	}

	/**
	 * Bounds are inclusive and no values passes: in(1, 5, 3, 6) is false because of 6.
	 */
	public static boolean in(final int min, final int max,
			final int... val) {
		for (final int i : val) {
			if ((min > i) || (max < i)) {
				return false;
			}
		}
		return true;
	}

	public static int max(final int... val) {
		// No values yields Integer.MIN_VALUE; min likewise yields Integer.MAX_VALUE.
		int maximum = Integer.MIN_VALUE;
		for (final int i : val) {
			if (i > maximum) {
				maximum = i;
			}
		}
		return maximum;
	}

	public static double mean(final double... val) {
		assert (val != null) && (val.length > 0);
		double sum = 0;
		for (final double v : val) {
			sum += v;
		}
		// With assertions off, no values gives 0/0, which is NaN.
		return sum / val.length;
	}

	public static int min(final int... val) {
		int minimum = Integer.MAX_VALUE;
		for (final int i : val) {
			if (i < minimum) {
				minimum = i;
			}
		}
		return minimum;
	}

	public static double sum(final double... val) {
		double sum = 0;
		for (final double i : val) {
			sum += i;
		}
		return sum;
	}

}

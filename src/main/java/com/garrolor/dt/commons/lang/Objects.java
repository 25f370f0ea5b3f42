package com.garrolor.dt.commons.lang;

/**
 * Class providing several useful methods for object handling
 */
public final class Objects {

	/**
	 * Private constructor. Prevent instantiation (helper class)
	 */
	private Objects() {
		// nothing to do
	}

	/**
	 * Creates a clone for a given object, if it is DtCloneable
	 * 
	 * @param <T> the type which should be cloned
	 * @param clonable the DtCloneable object
	 * @return the new clone of DtCloneable, {@code null} if clonable is {@code null}
	 */
	public static final <T> T createClone(final DtCloneable<T> clonable) {
		if (clonable == null) {
			return null;
		} 

		// Whether a new instance is returned is up to the implementation of createClone.
		return clonable.createClone();
	}
	
	/**
	 * Compares two possible null objects. If both are null they are equal.
	 *
	 * @param one The first object to compare.
	 * @param two The second object to compare.
	 * @return {@code true} if both objects are null or if both are equal else {@code false}.
	 */
	public static <T1, T2 extends T1> boolean equals(final T1 one, final T2 two) {
		if (one != null) {
			// Only one's equals decides, so an asymmetric equals can give a different result when
			// the arguments are swapped.
			return one.equals(two);
		} else if (two == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Compares two possible null objects. If both are null they are equal.
	 *
	 * @param one The first object to compare.
	 * @param two The second object to compare.
	 * @return {@code true} if one or both objects are <b>not</b> null and they are <b>not</b> equal else {@code false}.
	 */
	public static <T1, T2 extends T1> boolean notEqual(final T1 one, final T2 two) {
		return !equals(one, two);
	}

	/**
	 * Check if a given value is {@code null} or part of some other values.
	 * 
	 * @param value the value to find
	 * @param otherValues the other possible values for the first given value
	 * @return <code>true</code> if the given value is <code>null</code> or one value of the other values is equal to the
	 *         first otherwise <code>false</code>
	 */
	public static <T> boolean isNullOr(final T value, final T... otherValues) {
		// null is checked first, so value.equals below is never called on null.
		if (value == null) {
			return true;
		}
		// otherValues must not be null when value is non-null. A null entry matches only if
		// value.equals(null) returns true.
		for (final T other : otherValues) {
			if (value.equals(other)) {
				return true;
			}
		}
		return false;
	}
}

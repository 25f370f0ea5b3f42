package com.garrolor.dt.commons.lang;

/**
 * A value comparison kept apart from equals; implementations decide which values are compared.
 */
public interface ValueEquals {

	/**
	 * Compares the values of this object with those of a given object.
	 *
	 * @param object
	 *            the object to compare to
	 * @return true if this objects values and those of the given object are
	 *         equal
	 */
	boolean valueEquals(Object object);
}

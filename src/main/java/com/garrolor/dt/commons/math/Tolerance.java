package com.garrolor.dt.commons.math;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;

import java.io.Serializable;

/**
 * This is an abstraction of a tolerance concept. It is up to its implementations to determine how it calculates the tolerance of a given value.
 * <p>
 * If a tolerance is applied to a value the following rule is valid:<br>
 * <b>{@link #getAllowedNegativeDifference(Number)} and {@link #getAllowedPositiveDifference(Number)} return always positive values.</b>
 * </p>
 */
public abstract class Tolerance implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public Tolerance clone() {
		try {
			final Tolerance clone = (Tolerance) super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * Calculates the max value based on {@link #getAllowedPositiveDifference(Number)} and <code>referenceValue</code>.
	 */
	public final BigDecimal getAllowedMaxValue(final Number referenceValue) {
		// abs keeps the bound above the reference whatever a subclass returns; e.g. reference 100
		// with difference 5 gives 105.
		return BigDecimal.fromNumber(referenceValue).add(getAllowedPositiveDifference(referenceValue).abs());
	}

	/**
	 * Calculates the min value based on {@link #getAllowedNegativeDifference(Number)} and <code>referenceValue</code>.
	 */
	public final BigDecimal getAllowedMinValue(final Number referenceValue) {
		// E.g. reference 100 with negative difference 3 gives 97.
		return BigDecimal.fromNumber(referenceValue).subtract(getAllowedNegativeDifference(referenceValue).abs());
	}

	/**
	 * @return Returns the allowed absolute negative difference to the given value, based on a reference value. Always positive value.
	 */
	public abstract BigDecimal getAllowedNegativeDifference(final Number referenceValue);

	/**
	 * @return Returns the allowed absolute positive difference to the given value, based on a reference value. Always positive value.
	 */
	public abstract BigDecimal getAllowedPositiveDifference(final Number referenceValue);

	/**
	 * Returns true if the difference between actual and reference value is within the allowed difference of the implementation.
	 */
	public final boolean isValueInTolerance(final Number actualValue, final Number referenceValue) {
		// Values above the reference are checked against the positive allowance, values below
		// against the negative one; both bounds are inclusive. E.g. reference 100 with +5/-3: 105
		// and 97 pass, 105.1 fails.
		final BigDecimal actual = BigDecimal.fromNumber(actualValue);
		final BigDecimal reference = BigDecimal.fromNumber(referenceValue);
		final BigDecimal difference = actual.subtract(reference);
		// An exact match passes without asking the subclass, even with zero tolerance.
		if (difference.compareTo(BigDecimal.fromNumber(Integer.valueOf(0))) == 0) {
			return true;
		} else if (difference.compareTo(BigDecimal.fromNumber(Integer.valueOf(0))) > 0) {
			if (difference.abs().compareTo(this.getAllowedPositiveDifference(referenceValue)) <= 0) {
				return true;
			}
			return false;
		} else {
			if (difference.abs().compareTo(this.getAllowedNegativeDifference(referenceValue)) <= 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Verifies if the difference is too big. Based on the tolerance settings the calculation differs.
	 * 
	 * @see #isValueInTolerance(Number, Number)
	 */
	public final void verifyValueIsInTolerance(final Number currentValue, final Number referenceValue) throws OutOfToleranceException {
		if (!this.isValueInTolerance(currentValue, referenceValue)) {
			// The message carries the tolerance's toString, so the allowed percentages show up in
			// logs.
			throw ExceptionFactory.createException(OutOfToleranceException.class, "Value %s is out of tolerance! referenceValue=%s, tolerance=%s", currentValue, referenceValue, this);
		}
	}

}

/*
 * Checks whether a value lies in an inclusive range of one Comparable number type; subclasses
 * supply the type, and the bounds must be set through setMin and setMax before isValid is used.
 */
package com.garrolor.dt.commons.validators;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.Serializable;

public abstract class AbstractNumberRangeValidator<NUMBER extends Comparable<NUMBER>> implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private NUMBER				max;

	private NUMBER				min;

	private final Class<NUMBER>	numberClass;

	protected AbstractNumberRangeValidator(final Class<NUMBER> numberClass) {
		this.numberClass = numberClass;
	}

	public final NUMBER getMax() {
		return this.max;
	}

	public final NUMBER getMin() {
		return this.min;
	}

	public final Class<NUMBER> getNumberClass() {
		return this.numberClass;
	}

	public final boolean isValid(final Object value) {
		// A null value counts as valid.
		if (value == null) {
			return true;
		}

		// A value of another type is logged and returns false; when assertions are enabled the
		// assert fails first.
		if (!getNumberClass().isAssignableFrom(value.getClass())) {
			LogHelper.error(this, "Expected %s, but type was: %s",
					getNumberClass().getName(), value.getClass().getName());
			assert false;
			return false;
		}

		@SuppressWarnings("unchecked")
		final NUMBER numberValue = (NUMBER) value;
		// Both bounds are inclusive: with min 0 and max 10, the value 10 passes and 10.5 fails.
		return numberValue.compareTo(getMax()) <= 0 && numberValue.compareTo(getMin()) >= 0;
	}

	public final void setMax(final NUMBER max) {
		this.max = max;
	}

	public final void setMin(final NUMBER min) {
		this.min = min;
	}
}

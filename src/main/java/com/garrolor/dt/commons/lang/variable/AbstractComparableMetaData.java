package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

import java.io.Serializable;

/**
 * Adds optional inclusive bounds to MetaData. A null bound leaves that side unchecked.
 */
public abstract class AbstractComparableMetaData<TYPE extends Comparable<TYPE> & Serializable> extends
		AbstractMetaData<TYPE> implements ComparableMetaData<TYPE> {

	private static final long serialVersionUID = 1L;

	/**
	 * Initializes an instance of <code>this</code> class.
	 * 
	 * @param propertyAccess
	 * @param identifier
	 * @throws IllegalArgumentException
	 */
	public AbstractComparableMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
		this(propertyAccess, identifier, null, null, null, null);
	}

	/**
	 * Initializes an instance of <code>this</code> class.
	 * 
	 * @param propertyAccess
	 * @param identifier
	 * @param unit
	 * @param nullAllowed
	 * @param writable
	 * @param defaultValue
	 * @throws IllegalArgumentException
	 */
	public AbstractComparableMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, TYPE defaultValue) throws IllegalArgumentException {
		this(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue, null, null);
	}

	/**
	 * Initializes an instance of <code>this</code> class.
	 * 
	 * @param propertyAccess
	 * @param identifier
	 * @param unit
	 * @param nullAllowed
	 * @param writable
	 * @param defaultValue
	 * @param minValue
	 * @param maxValue
	 * @throws IllegalArgumentException
	 */
	public AbstractComparableMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, TYPE defaultValue, TYPE minValue, TYPE maxValue) throws IllegalArgumentException {

		super(propertyAccess, identifier, unit, nullAllowed, writable, defaultValue);
		// Bounds are resolved after super() because the property path needs the identifier. An
		// explicit argument wins over the "minValue"/"maxValue" property, and with neither the
		// bound stays null. The default value is not checked against these bounds.
		this.minValue = processTypeParam(propertyAccess, minValue, "minValue", null);
		this.maxValue = processTypeParam(propertyAccess, maxValue, "maxValue", null);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected AbstractComparableMetaData() {
		super();
	}

	private TYPE maxValue;

	@Override
	public final TYPE getMaxValue() {
		return this.maxValue;
	}

	private TYPE minValue;

	@Override
	public final TYPE getMinValue() {
		return this.minValue;
	}

	@Override
	protected final void appendChildAttributesToString0(StringBuilder sb) {
		sb.append(", minValue=").append(this.minValue);
		sb.append(", maxValue=").append(this.maxValue);

		// This hook is final here, so subclasses extend toString through
		// appendChildAttributesToString1 instead.
		appendChildAttributesToString1(sb);
	}

	protected void appendChildAttributesToString1(StringBuilder sb) {
	}

	@Deprecated
	@SuppressWarnings("unused")
	protected final void setMaxValue(TYPE maxValue) {
		// With assertions enabled any call fails with AssertionError; with them disabled it
		// assigns.
		assert false;
		this.maxValue = maxValue;
	}

	@Deprecated
	@SuppressWarnings("unused")
	protected final void setMinValue(TYPE minValue) {
		assert false;
		this.minValue = minValue;
	}

	@Override
	protected final void validate0(TYPE value) throws InvalidValueException {
		// Only reached with a non-null value, since validate handles null first. Both bounds are
		// inclusive: with min 1 and max 10, the values 1 and 10 pass while 0 and 11 fail.
		TYPE minValue = getMinValue();
		if (minValue == null) {
			// Skip if no min value defined
		} else if (minValue.compareTo(value) > 0) {
			// The unit is appended without a space, so min 5 and unit "ms" read "smaller than
			// 5ms".
			throw new InvalidValueException("value must not be smaller than " + minValue + getUnit(), value, this);
		}

		TYPE maxValue = getMaxValue();
		if (maxValue == null) {
			// Skip if no max value defined
		} else if (maxValue.compareTo(value) < 0) {
			throw new InvalidValueException("value must not be greater than " + maxValue + getUnit(), value, this);
		}

		// Subclass checks run only after both bound checks pass.
		validate1(value);
	}

	protected void validate1(TYPE value) throws InvalidValueException {
	}
}

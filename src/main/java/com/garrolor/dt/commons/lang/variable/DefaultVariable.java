package com.garrolor.dt.commons.lang.variable;

import java.io.Serializable;

/**
 * Default implementation of {@link Variable}.
 * 
 * @param TYPE
 * @param METADATA
 *            The underlying MetaData implementation
 */
public class DefaultVariable<TYPE extends Serializable, METADATA extends MetaData<TYPE>> implements Variable<TYPE, METADATA>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Initialises an instance of <code>this</code> class.
	 * 
	 * @param value
	 * @param metaData
	 * @throws InvalidValueException
	 *             If the specified value is invalid
	 * @throws IllegalArgumentException
	 *             If the specified metaData is <code>null</code>
	 */
	public DefaultVariable(TYPE value, METADATA metaData) throws InvalidValueException, IllegalArgumentException {
		// Checked first because both the fallback value and the validation come from the metadata.
		if (metaData == null) {
			throw new IllegalArgumentException("'metaData' must not be null");
		}

		this.metaData = metaData;

		// A null argument takes the metadata default, so with no default and null disallowed the
		// constructor throws InvalidValueException.
		TYPE theValue = (value != null ? value : metaData.getDefaultValue());
		this.metaData.validate(theValue);
		// Assigned only after validation passes.
		this.value = theValue;
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected DefaultVariable() {
		super();
	}

	private METADATA metaData;

	@Override
	public final METADATA getMetaData() {
		return this.metaData;
	}

	private TYPE value;

	@Override
	public final TYPE getValue() {
		return this.value;
	}

	@Override
	public final void setValue(TYPE value) throws InvalidValueException {

		// Writability is checked before validation. This IllegalAccessException is the package's
		// unchecked class, not the checked one in java.lang, so it needs no throws clause.
		if (getMetaData().isWriteable() == false) {
			throw new IllegalAccessException("The variable '" + this + "' cannot be written");
		}

		// Unlike the constructor, null is not replaced by the default; it is stored only when the
		// metadata allows null. On failure the previous value is kept.
		getMetaData().validate(value);

		this.value = value;
	}

	/**
	 * toString() method
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Variable.class.getSimpleName()).append("[");
		sb.append("value=").append(this.value);

		// Subclass attributes appear between the value and the metaData.
		appendChildAttributesToString0(sb);

		sb.append(", metaData=").append(this.metaData);
		sb.append("]");

		return sb.toString();
	}

	/**
	 * <b>Hook</b>
	 * <p>
	 * Appends child attribute data to the StringBuilder based on the
	 * {@link #toString()} method implementation
	 * <p>
	 * PS: If you add or remove child attributes you can use this method for
	 * your own {@link #toString()} implementation
	 * 
	 * @param sb
	 *            StringBuilder to append the content to
	 */
	protected void appendChildAttributesToString0(StringBuilder sb) {
	}

	@Deprecated
	@SuppressWarnings("unused")
	protected final void setMetaData(METADATA metaData) {
		assert false;
		this.metaData = metaData;
	}
}

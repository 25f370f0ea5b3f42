/*
 * Holds the settings that describe a variable: its identifier, unit, null policy, writability and
 * default value. It also checks candidate values against those settings. Each constructor argument
 * left null is looked up in a PropertyAccess under a path built from "metadata", the identifier
 * and the setting's key, and falls back to a fixed default when no property is found. validate
 * handles null itself and passes non-null values to the validate0 hook. toString prints the shared
 * settings and then lets subclasses add theirs through appendChildAttributesToString0. Only the
 * writable flag can change after construction.
 */
package com.garrolor.dt.commons.lang.variable;

import com.garrolor.dt.commons.lang.properties.api.DefaultPath;
import com.garrolor.dt.commons.lang.properties.api.Path;
import com.garrolor.dt.commons.lang.properties.api.PropertyAccess;

import java.io.Serializable;

/**
 * Default implementation of {@link MetaData}.
 * 
 * @param TYPE
 */
public abstract class AbstractMetaData<TYPE extends Serializable> implements MetaData<TYPE> {
	// static
	private static final long serialVersionUID = 1L;

	// instance

	/**
	 * Initializes an instance of <code>this</code> class.
	 * 
	 * @param propertyAccess
	 * @param identifier
	 * @throws IllegalArgumentException
	 */
	public AbstractMetaData(PropertyAccess propertyAccess, String identifier) throws IllegalArgumentException {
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
	 * 
	 * @throws IllegalArgumentException
	 */
	public AbstractMetaData(PropertyAccess propertyAccess, String identifier, String unit, Boolean nullAllowed,
			Boolean writable, TYPE defaultValue) throws IllegalArgumentException {
		super();

		// Both checks run before any property lookup, because the lookups need propertyAccess and
		// build their paths from identifier; an empty identifier is rejected just like null.
		if (identifier == null || identifier.isEmpty()) {
			throw new IllegalArgumentException("identifier must not be null or empty");
		} else if (propertyAccess == null) {
			throw new IllegalArgumentException("propertyAccess must not be null");
		}

		// Must be assigned before the process* calls below, because createPath reads
		// this.identifier; moving this line down would pass null to DefaultPath as the middle
		// segment.
		this.identifier = identifier;

		// An explicit argument wins, otherwise the property is used, otherwise the fixed default:
		// with no properties, new BooleanMetaData(pa, "flag") ends up with unit "", nullAllowed
		// true and writeable true.
		this.unit = processStringParam(propertyAccess, unit, "unit", "");
		this.nullAllowed = processBooleanParam(propertyAccess, nullAllowed, "nullAllowed", Boolean.TRUE);
		this.writeable = processBooleanParam(propertyAccess, writable, "writable", Boolean.TRUE);
		// Unlike the other settings, the default value is read as a raw string and parsed by the
		// subclass's fromString, so an unparsable property makes the constructor throw
		// ConversionException.
		this.defaultValue = processTypeParam(propertyAccess, defaultValue, "defaultValue", null);
	}

	/**
	 * <b>FOR INTERNAL USE ONLY</b>
	 */
	@Deprecated
	protected AbstractMetaData() {
		super();
	}

	/**
	 * First path segment of every property lookup made for a metadata instance.
	 */
	protected static final String BASE_PATH = "metadata";

	private TYPE defaultValue;

	@Override
	public final TYPE getDefaultValue() {
		return this.defaultValue;
	}

	private String identifier;

	@Override
	public final String getIdentifier() {
		return this.identifier;
	}

	private String unit;

	@Override
	public final String getUnit() {
		return this.unit;
	}

	private boolean nullAllowed;

	@Override
	public final boolean isNullAllowed() {
		return this.nullAllowed;
	}

	/**
	 * The only setting with a public setter; DefaultVariable checks it on every setValue, so
	 * changing it affects every variable that shares this metadata instance.
	 */
	private boolean writeable;

	@Override
	public final boolean isWriteable() {
		return this.writeable;
	}

	/**
	 * Sets the writable state.
	 * 
	 * @param writeable
	 */
	@Override
	public final void setWriteable(boolean writeable) {
		this.writeable = writeable;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		// Produces output such as MetaData[identifier=speed, unit=km/h, defaultValue=null,
		// nullAllowed=true, writeable=true, ...], with subclass attributes inserted before the
		// closing bracket.
		sb.append(MetaData.class.getSimpleName()).append("[");
		sb.append("identifier=").append(this.identifier);
		sb.append(", unit=").append(this.unit);
		sb.append(", defaultValue=").append(this.defaultValue);
		sb.append(", nullAllowed=").append(this.nullAllowed);
		sb.append(", writeable=").append(this.writeable);

		appendChildAttributesToString0(sb);

		sb.append("]");

		return sb.toString();
	}

	@Override
	public final void validate(TYPE value) throws InvalidValueException {
		// Null never reaches validate0, so subclass checks such as range bounds only ever see
		// non-null values; null is accepted exactly when nullAllowed is true.
		if (value == null) {
			if (isNullAllowed() == false) {
				throw new InvalidValueException("value must not be null", value, this);
			}

		} else {
			validate0(value);
		}
	}

	/**
	 * Hook.
	 * <p>
	 * Appends child attributes to the String buffer using
	 * {@link #toString()}.
	 * 
	 * @param sb
	 */
	protected void appendChildAttributesToString0(StringBuilder sb) {
	}

	/**
	 * Creates a path for the specified local identifier.
	 * 
	 * @param identifier
	 * @return
	 */
	protected final Path createPath(String identifier) {
		// For identifier "speed" and key "unit", the path is made of the segments "metadata",
		// "speed" and "unit".
		return new DefaultPath(BASE_PATH, this.identifier, identifier);
	}

	protected final Boolean processBooleanParam(PropertyAccess propertyAccess, Boolean param,
			String propertyKey, Boolean def) {
		// A non-null argument always takes precedence over configuration, including Boolean.FALSE.
		if (param != null) {
			return param;
		}

		param = propertyAccess.getBoolean(createPath(propertyKey), def);

		return param;
	}

	protected final String processStringParam(PropertyAccess properties, String param, String propertyKey, String def) {
		if (param != null) {
			return param;
		}

		param = properties.getString(createPath(propertyKey), def);

		return param;
	}

	protected final TYPE processTypeParam(PropertyAccess properties, TYPE param, String propertyKey, TYPE def) {
		if (param != null) {
			return param;
		}

		// The raw string is read without a fallback so that a missing property yields def without
		// calling fromString. fromString runs inside the superclass constructor, before subclass
		// field initializers, so overrides must not depend on subclass state.
		String stringValue = properties.getString(createPath(propertyKey));
		param = stringValue == null ? def : fromString(stringValue);

		return param;
	}

	@Deprecated
	@SuppressWarnings("unused")
	protected final void setDefaultValue(TYPE defaultValue) {
		// With assertions enabled this throws AssertionError before the assignment; without them
		// the field is simply overwritten.
		assert false;
		this.defaultValue = defaultValue;
	}

	@Deprecated
	@SuppressWarnings("unused")
	protected final void setIdentifier(String identifier) {
		assert false;
		this.identifier = identifier;
	}

	@Deprecated
	@SuppressWarnings("unused")
	protected final void setNullAllowed(boolean nullAllowed) {
		assert false;
		this.nullAllowed = nullAllowed;
	}

	@Deprecated
	@SuppressWarnings("unused")
	protected final void setUnit(String unit) {
		assert false;
		this.unit = unit;
	}

	/**
	 * Hook for type-specific checks; validate calls it only with non-null values.
	 */
	protected void validate0(TYPE value) throws InvalidValueException {
	}
}

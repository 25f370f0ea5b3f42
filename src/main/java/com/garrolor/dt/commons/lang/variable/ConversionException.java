package com.garrolor.dt.commons.lang.variable;

/**
 * Thrown when a String value cannot be converted by a {@link MetaData}
 * instance.
 */
public class ConversionException extends RuntimeException {
	// static
	private static final long serialVersionUID = 1L;

	// instance

	/**
	 * Initializes an instance of <code>this</code> class.
	 * 
	 * @param value
	 * @param metaData
	 */
	public ConversionException(String value, MetaData<?> metaData) {
		// Unchecked, so fromString and the metadata constructors that read properties can throw it
		// without declaring it.
		super(createMessage(value, metaData));

		this.metaData = metaData;
		this.value = value;
	}

	/**
	 * Initializes an instance of <code>this</code> class.
	 * 
	 * @param value
	 * @param metaData
	 * @param cause
	 */
	public ConversionException(String value, MetaData<?> metaData, Throwable cause) {
		super(createMessage(value, metaData), cause);

		this.metaData = metaData;
		this.value = value;
	}

	/**
	 * Returns an error message.
	 * 
	 * @param string
	 * @param metaData
	 */
	protected static String createMessage(String string, MetaData<?> metaData) {
		// metaData must not be null, because its class name is read while the message is built.
		return "The value '" + string + "' cannot be converted by '" + metaData.getClass().getName();
	}

	private final MetaData<?> metaData;

	public final MetaData<?> getMetaData() {
		return this.metaData;
	}

	private final String value;

	public final String getValue() {
		return this.value;
	}
}

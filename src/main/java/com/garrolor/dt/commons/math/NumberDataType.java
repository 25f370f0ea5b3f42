package com.garrolor.dt.commons.math;

/**
 * PLC values are commonly represented as-is in a {@link Number}. To avoid floats or integers this interface can be used to store also the information about the size of the value (@see {@link #getDataSizeInBytes()}). All generic {@link Number} interface methods should be delegated to
 * the internal value.
 */
public interface NumberDataType extends ByteArrayConvertable {

	/**
	 * @return the size of the value in bytes
	 */
	public int getDataSizeInBytes();

	/**
	 * @return the {@link Number} value this object contains
	 */
	public Number getValue();

}

package com.garrolor.dt.comm.ddc.mdm.linux;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;

/**
 * The handle returned by open is the value later passed to i2cReadWrite and close. MdmDDCLinux
 * treats -1 from open as failure. An empty readBuffer makes i2cReadWrite a pure write.
 */
public interface MdmLibAdapter {

	/**
	 * Closes a previously opened DDC port.
	 * 
	 * @param handle
	 *            the handle of the open DDC port
	 * @throws ResourceException
	 *             if the port could not be closed
	 */
	void close(int handle) throws ResourceException;

	/**
	 * Returns a collection containing all available ports.
	 * 
	 * @return the ports supported by this class (at the moment)
	 */
	Collection<String> getAvailablePorts();

	/**
	 * Writes data to and reads data from a device on the I2C bus.
	 * 
	 * @param handle
	 *            the handle to the i2c port (see {@link #open(String)})
	 * @param devAddress
	 *            the address of the device on the i2c bus.
	 * @param writeBuffer
	 *            the data to be written to the device
	 * @param readBuffer
	 *            the buffer filled with the data read from the device
	 * @throws ResourceException
	 *             if the port could not be read or written
	 */
	void i2cReadWrite(int handle, int devAddress, byte[] writeBuffer, byte[] readBuffer) throws ResourceException;

	/**
	 * Opens a DDC port.
	 * 
	 * @param port
	 *            the port name, one of {@link #getAvailablePorts()}
	 * @return a handle to the open DDC port
	 * @throws ResourceException
	 *             if the port could not be opened
	 */
	int open(String port) throws ResourceException;

}

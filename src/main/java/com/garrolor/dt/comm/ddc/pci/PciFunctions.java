/*
 * Static entry point for low-level hardware access: mapping and unmapping memory, reading and
 * writing values through memory addresses, and port reads and writes. Each public static method
 * checks its arguments and forwards to the matching protected abstract do-method on one shared
 * implementation, so callers never hold an instance. That implementation is created lazily and
 * chosen by the operating system detected on first use. open and close bracket a period of use;
 * the implementation decides what they do, and the Windows one counts them to know when to release
 * its driver.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

public abstract class PciFunctions {

	// *************************************************************************
	// Instances
	// *************************************************************************
	private static PciFunctions instance;

	// *************************************************************************
	// Wrapped methods
	// *************************************************************************

	public static int atomicGetResLen(final Long address)
			throws ResourceException, UnsupportedOSTypeException {
		Verify.notNull("address", address);
		return getInstance().doAtomicGetResLen(address);
	}

	public static final void close() throws ResourceException {
		getInstance().doClose();
	}

	public static final long mapMemory(
			final Long address,
			final long size) throws UnsupportedOSTypeException, ResourceException {
		Verify.notNull("address", address);
		// The two-argument form passes -1 as the bus. The Long returned by the three-argument form
		// is unboxed into this method's long result.
		return mapMemory(address,
				size,
				-1L);
	}

	public static final Long mapMemory(
			final Long address,
			final long size,
			final long bus)
					throws UnsupportedOSTypeException, ResourceException {
		// The address is checked first because it is unboxed to a primitive long when passed to
		// doMapMemory.
		Verify.notNull("address", address);
		return getInstance().doMapMemory(
				address,
				size,
				bus);
	}

	/**
	 * Must be paired with close. For the Windows implementation each open raises a use count, and
	 * the driver is freed only when the matching close brings that count back to zero.
	 */
	public static final void open() throws ResourceException {
		getInstance().doOpen();
	}

	public static final long readMemoryAddrAs32BitPtr(final long address) throws ResourceException {
		return getInstance().doReadMemoryAddrAs32BitPtr(address);
	}

	public static final long readMemoryAddrAs8BitPtr(final long address, final int offset) throws ResourceException {
		return getInstance().doReadMemoryAddrAs8BitPtr(address, offset);
	}

	public static final long readMemoryContentOfAddrAndOffestAs8BitPtr(final long address, final int offset) throws ResourceException {
		return getInstance().doReadMemoryContentOfAddrAndOffestAs8BitPtr(address, offset);
	}

	public static final long readMemoryNvidiaNVS210CurrentStateForWrite(final long address, final int offset) throws ResourceException {
		return getInstance().doReadMemoryNvidiaNVS210CurrentStateForWrite(address, offset);
	}

	public static final long readPortDW(
			final long portNumber)
					throws ResourceException, UnsupportedOSTypeException {
		return getInstance().doReadPortDW(portNumber);
	}

	public static final void unmapMemory(final Long address) throws UnsupportedOSTypeException, ResourceException {
		Verify.notNull("address", address);
		getInstance().doUnmapMemory(address);
	}

	public static final void writeMemoryAddrAs32BitPtr(final long address, final long value) throws ResourceException {
		getInstance().doWriteMemoryAddrAs32BitPtr(address, value);
	}

	public static final void writeMemoryAddrAs8BitPtr(final long address, final int offset, final long value) throws ResourceException {
		getInstance().doWriteMemoryAddrAs8BitPtr(address, offset, value);
	}

	public static final void writeMemoryContentOfAddrAndOffestAs8BitPtr(final long address, final int offset, final long value) throws ResourceException {
		getInstance().doWriteMemoryContentOfAddrAndOffestAs8BitPtr(address, offset, value);
	}

	public static final void writePortDW(
			final long portNumber, final long value)
					throws ResourceException, UnsupportedOSTypeException {
		getInstance().doWritePortDW(
				portNumber,
				value);
	}

	// *************************************************************************
	// Getters / Setters
	// *************************************************************************

	protected static PciFunctions getInstance() throws UnsupportedOSTypeException, ResourceException {
		// Only WINDOWS yields an implementation. On any other system the exception is thrown and
		// instance stays null, so detection runs again on every later call and every wrapped
		// method fails the same way.
		if (instance == null) {
			final OSType osType = OSType.detect();
			switch (osType) {
			case WINDOWS:
				instance = new PciFunctionsWindows();
				break;
			default:
				throw new UnsupportedOSTypeException(osType);
			}
		}
		return instance;
	}

	// *************************************************************************
	// Abstract methods
	// *************************************************************************

	protected abstract int doAtomicGetResLen(long address) throws ResourceException;

	protected abstract void doClose() throws ResourceException;

	/**
	 * bus is -1 when the caller used the two-argument mapMemory.
	 */
	protected abstract long doMapMemory(
			long address,
			long size,
			long bus) throws ResourceException;

	protected abstract void doOpen() throws ResourceException;

	protected abstract long doReadMemoryAddrAs32BitPtr(final long address) throws ResourceException;

	protected abstract long doReadMemoryAddrAs8BitPtr(final long address, final int offset) throws ResourceException;

	protected abstract long doReadMemoryContentOfAddrAndOffestAs8BitPtr(final long address, final int offset) throws ResourceException;

	protected abstract long doReadMemoryNvidiaNVS210CurrentStateForWrite(final long address, final int offset) throws ResourceException;

	protected abstract long doReadPortDW(
			final long portNumber) throws ResourceException;

	protected abstract void doUnmapMemory(long address) throws ResourceException;

	protected abstract void doWriteMemoryAddrAs32BitPtr(final long address, final long value) throws ResourceException;

	protected abstract void doWriteMemoryAddrAs8BitPtr(final long address, final int offset, final long value) throws ResourceException;

	protected abstract void doWriteMemoryContentOfAddrAndOffestAs8BitPtr(final long address, final int offset, final long value) throws ResourceException;

	protected abstract void doWritePortDW(
			long portNumber,
			long value) throws ResourceException;

}

/*
 * Windows implementation of PciFunctions that forwards every operation to native methods in a
 * library loaded when the class is initialised. Operations that need the driver pass a handle
 * obtained lazily by getHandleDriver. open and close only keep a use count, and the driver is
 * freed once that count falls back to zero. The methods that touch the handle or the count are
 * synchronized on the single shared instance, so start-up, release and port or mapping calls do
 * not interleave; the memory read and write methods use no handle and run without that lock.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.resourceman.ResourceException;

public final class PciFunctionsWindows extends PciFunctions {

	// *************************************************************************
	// Context
	// *************************************************************************

	/**
	 * Loads library.
	 */
	static {
		// Runs once, when the class is first initialised by PciFunctions.getInstance creating the
		// instance, so loading is attempted before any native method is called.
		JNILoader.tryLoadLibrary(PciFunctionsWindows.class);
	}

	// *************************************************************************
	// Enumerations
	// *************************************************************************

	private enum VariableType {
		/**
		 * These numeric codes are passed as the type argument of jniReadPort and jniWritePort;
		 * only DWORD_VALUE is used in this class.
		 */
		BYTE_VALUE(1),
		DWORD_VALUE(2);

		private final int type;

		private VariableType(final int type) {
			this.type = type;
		}

		protected final int getType() {
			return this.type;
		}
	}

	// *************************************************************************
	// Instances
	// *************************************************************************

	private Integer handleDriver;

	/**
	 * Number of open calls not yet matched by close; decrementsDevices stops at zero, so the count
	 * never goes negative. handleDriver above is null until it is first needed and again after the
	 * driver is freed.
	 */
	private int openedDevices;

	// *************************************************************************
	// Native methods
	// *************************************************************************

	static final native int jniAtomicGetResLen(
			final int handleDriver,
			final long address) throws ResourceException;

	static final native long jniEnumerateI2cInterface(
			int handleDriver,
			int clockRate
			) throws ResourceException;

	static final native int jniInitDriver() throws ResourceException;

	static final native void jniFreeDriver(final int handleDriver);

	static final native void jniI2cInterfaceReadWrite(
			final int handleDriver,
			final int deviceAddress,
			final byte subAddress,
			final byte[] writeData,
			final byte[] resultData,
			final long byteDelay
			) throws ResourceException;

	static final native long jniMapMemory(
			int handleDriver,
			long address,
			long size,
			long bus) throws ResourceException;

	static final native long jniReadMemoryAddrAs32BitPtr(final long address);

	static final native long jniReadMemoryAddrAs8BitPtr(final long address, final int offset);

	static final native long jniReadMemoryContentOfAddrAndOffestAs8BitPtr(final long address, final int offset);

	static final native long jniReadMemoryNvidiaNVS210CurrentStateForWrite(final long address, final int offset);

	static final native long jniReadPort(
			final int handleDriver,
			final long portNumber,
			final int type) throws ResourceException;

	static final native void jniWriteMemoryAddrAs32BitPtr(final long address, final long value);

	static final native void jniWriteMemoryAddrAs8BitPtr(final long address, final int offset, final long value);

	static final native void jniWriteMemoryContentOfAddrAndOffestAs8BitPtr(final long address, final int offset, final long value);

	static final native void jniUnmapMemory(int handleDriver, long virtualAddress);

	static final native void jniWritePort(
			final int handleDriver,
			final long portNumber,
			final int type,
			final long value) throws ResourceException;

	// *************************************************************************
	// Initialization
	// *************************************************************************

	protected PciFunctionsWindows() throws ResourceException {
	}

	public static PciFunctionsWindows getWindowsInstance()
			throws UnsupportedOSTypeException, ResourceException {
		// On a non-Windows system getInstance already throws, so this check only matters if the
		// shared instance is some other subclass.
		final PciFunctions instance = PciFunctions.getInstance();
		if (!(instance instanceof PciFunctionsWindows)) {
			throw new UnsupportedOSTypeException(
					"Operating system isn't Windows!");
		}
		return (PciFunctionsWindows) instance;
	}

	// *************************************************************************
	// Methods
	// *************************************************************************

	public final synchronized long enumerateI2cInterfaces(
			final int clockRate
			) throws ResourceException {
		// Starts the driver through getHandleDriver if it is not running yet; open itself never
		// starts it.
		return jniEnumerateI2cInterface(this.getHandleDriver(),
				clockRate);
	}

	public final synchronized void i2cInterfaceReadWrite(
			final int deviceAddress,
			final byte subAddress,
			final byte[] writeData,
			final byte[] resultData,
			final long byteDelay
			) throws ResourceException {
		// Both arrays are passed to native code as given. The lock keeps another transfer, or a
		// close, from using or releasing the handle while this one runs.
		jniI2cInterfaceReadWrite(
				this.getHandleDriver(),
				deviceAddress,
				subAddress,
				writeData,
				resultData,
				byteDelay);
	}

	@Override
	protected final synchronized int doAtomicGetResLen(final long address) throws ResourceException {
		return jniAtomicGetResLen(
				this.getHandleDriver(),
				address);
	}

	@Override
	protected final synchronized void doClose() throws ResourceException {
		// Example: after two opens the count is 2; the first close makes it 1 and keeps the
		// driver, and the second makes it 0 and frees it. A close with no prior open leaves the
		// count at 0, so getHandleDriver starts a driver here only for it to be freed at once.
		this.decrementsDevices();
		if (this.getOpenedDevices() == 0) {
			jniFreeDriver(this.getHandleDriver());
			// Clearing the handle lets a later call start a fresh driver through getHandleDriver.
			this.handleDriver = null;
		}
	}

	@Override
	protected final synchronized long doMapMemory(
			final long address,
			final long size,
			final long bus) throws ResourceException {
		return jniMapMemory(
				this.getHandleDriver(),
				address,
				size,
				bus);
	}

	@Override
	protected final synchronized void doOpen() throws ResourceException {
		// Only counts the use; the driver is started by the first call that needs the handle.
		this.incrementDevices();
	}

	@Override
	protected final long doReadMemoryAddrAs32BitPtr(final long address) {
		// No handle and no lock: the address goes straight to native code.
		return jniReadMemoryAddrAs32BitPtr(address);
	}

	@Override
	protected long doReadMemoryAddrAs8BitPtr(final long address, final int offset) throws ResourceException {
		return jniReadMemoryAddrAs8BitPtr(address, offset);
	}

	@Override
	protected final long doReadMemoryContentOfAddrAndOffestAs8BitPtr(final long address, final int offset) throws ResourceException {
		return jniReadMemoryContentOfAddrAndOffestAs8BitPtr(address, offset);
	}

	@Override
	protected final long doReadMemoryNvidiaNVS210CurrentStateForWrite(final long address, final int offset) throws ResourceException {
		return jniReadMemoryNvidiaNVS210CurrentStateForWrite(address, offset);
	}

	@Override
	protected synchronized long doReadPortDW(
			final long portNumber) throws ResourceException {
		// Passes type code 2 (DWORD_VALUE), a 32-bit access on Windows, to the native port read.
		return jniReadPort(
				this.getHandleDriver(),
				portNumber,
				VariableType.DWORD_VALUE.getType());
	}

	@Override
	protected synchronized void doUnmapMemory(final long address) throws ResourceException {
		jniUnmapMemory(
				this.getHandleDriver(),
				address);
	}

	@Override
	protected final void doWriteMemoryAddrAs32BitPtr(final long address, final long value) {
		jniWriteMemoryAddrAs32BitPtr(address, value);
	}

	@Override
	protected void doWriteMemoryAddrAs8BitPtr(final long address, final int offset, final long value) throws ResourceException {
		jniWriteMemoryAddrAs8BitPtr(address, offset, value);
	}

	@Override
	protected void doWriteMemoryContentOfAddrAndOffestAs8BitPtr(final long address, final int offset, final long value) throws ResourceException {
		jniWriteMemoryContentOfAddrAndOffestAs8BitPtr(address, offset, value);
	}

	@Override
	protected synchronized void doWritePortDW(
			final long portNumber,
			final long value) throws ResourceException {
		jniWritePort(
				this.getHandleDriver(),
				portNumber,
				VariableType.DWORD_VALUE.getType(),
				value);
	}

	private void decrementsDevices() {
		// This guard keeps the count from going negative when close is called more often than
		// open.
		if (this.openedDevices > 0) {
			this.openedDevices--;
		}
	}

	private final int getHandleDriver() throws ResourceException {
		if (this.handleDriver == null) {
			// The first caller starts the driver and caches the handle. Every caller of this
			// method is synchronized, so only one start can happen at a time.
			this.handleDriver = jniInitDriver();
		}
		return this.handleDriver;
	}

	// *************************************************************************
	// Properties
	// *************************************************************************

	private int getOpenedDevices() {
		return this.openedDevices;
	}

	private final void incrementDevices() {
		this.openedDevices++;
	}

}

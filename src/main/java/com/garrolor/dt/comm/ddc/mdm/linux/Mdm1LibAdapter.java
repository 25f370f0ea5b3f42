/*
 * Adapter that sends DDC open, close and I2C transfer calls to native methods working through the
 * device node /dev/rv0, and offers the two fixed ports GPIO_DDC1 and GPIO_DDC2. Its static
 * initializer loads the native library only when that node exists and is writable.
 * isNativeLibraryLoaded then reports the outcome, so MdmDDCLinux can decide whether to construct
 * this adapter.
 */
package com.garrolor.dt.comm.ddc.mdm.linux;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

public class Mdm1LibAdapter extends AbstractMdmLibAdapter {

	static boolean isNativeLibraryLoaded() {
		return JNILoader.isLibraryLoaded(Mdm1LibAdapter.class);
	}

	private static final Collection<String> createAvailablePorts() {
		final Collection<String> ports;

		ports = new HashSet<String>();
		ports.add("GPIO_DDC1");
		ports.add("GPIO_DDC2");

		return ports;
	}

	/**
	 * The natives are static synchronized, so their calls hold the class lock and run one at a
	 * time.
	 */
	private static synchronized native void jniClose(final int ddcHandle) throws ResourceException;

	private static synchronized native int jniOpen(final String ddcPort, final String portid) throws ResourceException;

	private static synchronized native void jniReadWrite(final int ddcHandle, int i2cAdr, final byte[] srcBuffer, final byte[] destBuffer) throws ResourceException;

	Mdm1LibAdapter() {
		super(createAvailablePorts());
	}

	@Override
	public final void close(final int handle) throws ResourceException {
		jniClose(handle);
	}

	@Override
	public final void i2cReadWrite(final int handle, final int i2cAdr, final byte[] srcBuffer, final byte[] destBuffer) throws ResourceException {
		jniReadWrite(handle, i2cAdr, srcBuffer, destBuffer);
	}

	@Override
	public final int open(final String port) throws ResourceException {
		// The device path is the same node the static initializer checks; the requested port name
		// is passed alongside it.
		return jniOpen("/dev/rv0", port);
	}

	static {
		File deviceFile;

		deviceFile = new File("/dev/rv0");
		// If this check fails, nothing is loaded and isNativeLibraryLoaded returns false.
		if (deviceFile.exists() && deviceFile.canWrite()) {
			JNILoader.tryLoadLibrary(Mdm1LibAdapter.class);
		}
	}

}

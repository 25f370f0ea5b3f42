/*
 * Adapter that sends DDC calls to a second native library and builds its port names as a tree of
 * splitter outputs under the roots 1A and 1B. The library is loaded in the static initializer only
 * when the graphics string read by the base class is RV770 or BARTS. A missing or unreadable file
 * gives null, which matches neither, so nothing is loaded.
 */
package com.garrolor.dt.comm.ddc.mdm.linux;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;
import java.util.LinkedList;

public class Mdm2LibAdapter extends AbstractMdmLibAdapter {

	/**
	 * Adds names depth-first in preorder. For example, "1A" at level 0 adds "1A", then "1A.0MA",
	 * then "1A.0MA.1MA" and "1A.0MA.1SA", then "1A.0SA" with its two children. That is 7 names per
	 * root and 14 in total.
	 */
	private static void addChildNames(final Collection<String> portList, final String parentPortName, final char gpio, final int level) {
		final String masterPort;
		final String slavePort;

		portList.add(parentPortName);

		// splitter children are only added for levels 0 and 1
		if (level > 1) {
			return;
		}

		masterPort = String.format("%s.%dM%s", parentPortName, level, gpio);
		slavePort = String.format("%s.%dS%s", parentPortName, level, gpio);

		addChildNames(portList, masterPort, gpio, level + 1);
		addChildNames(portList, slavePort, gpio, level + 1);
	}

	private static Collection<String> createPortNames() {
		final Collection<String> portList;

		// A LinkedList keeps the insertion order, so ports are listed in tree order.
		portList = new LinkedList<String>();
		addChildNames(portList, "1A", 'A', 0);
		addChildNames(portList, "1B", 'B', 0);

		return portList;
	}

	private static native void mdmClose(final int ddcHandle) throws ResourceException;

	private static native int mdmOpen(final String ddcPort, final int displayIndex) throws ResourceException;

	private static native void mdmWriteRead(final int ddcHandle, int i2cAdr, final byte[] srcBuffer, final byte[] destBuffer) throws ResourceException;

	static boolean isNativeLibraryLoaded() {
		return JNILoader.isLibraryLoaded(Mdm2LibAdapter.class);
	}

	Mdm2LibAdapter() {
		super(createPortNames());
	}

	@Override
	public final void close(final int handle) throws ResourceException {
		mdmClose(handle);
	}

	@Override
	public final void i2cReadWrite(final int handle, final int i2cAdr, final byte[] srcBuffer, final byte[] destBuffer) throws ResourceException {
		mdmWriteRead(handle, i2cAdr, srcBuffer, destBuffer);
	}

	@Override
	public final int open(final String port) throws ResourceException {
		// Display index 0 is always passed to the native open.
		return mdmOpen(port, 0);
	}

	static {
		final String mdmGraphic;

		mdmGraphic = AbstractMdmLibAdapter.readMdmGraphicString();
		if ("RV770".equals(mdmGraphic) || "BARTS".equals(mdmGraphic)) {
			JNILoader.tryLoadLibrary(Mdm2LibAdapter.class);
		}
	}

}

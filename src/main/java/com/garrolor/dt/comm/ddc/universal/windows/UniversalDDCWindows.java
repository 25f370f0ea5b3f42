/*
 * Drives DDC/CI traffic through a native library bound by JNI to one Windows display. doOpen turns
 * the setting's display number into a native handle that AbstractDDC stores, and every read and
 * write hands that stored handle to the native calls. doClose only resets the stored handle to -1.
 * A DDC/CI query is a write, a fixed pause, then a read from the next bus address.
 */
package com.garrolor.dt.comm.ddc.universal.windows;

import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;
import java.util.Collections;

/**
 * Uses a native library for DDC/CI commands.
 * Windows platforms only.
 */
public class UniversalDDCWindows extends AbstractDDC {
	
	static {
		// Loading in the static initializer happens once per class load, before any constructor or
		// static method can reach the native methods.
		JNILoader.tryLoadLibrary(UniversalDDCWindows.class);
		// Fails only on Windows when the library did not load, and only when assertions are
		// enabled; on other systems a missing library is accepted and the class simply offers no
		// settings.
		assert !OSType.detect().isWindows() || isNativeLibraryLoaded() : "Expected library for " + UniversalDDCWindows.class + " could not be loaded";
	}

	public UniversalDDCWindows(final UniversalDDCWindowsSetting setting) {
		super(setting);
		assert isNativeLibraryLoaded() : "the native library for " + this.getClass() + "was not loaded.";
	}
	
	/**
	 * Returns a list of {@link UniversalDDCWindowsSetting} instances which 
	 * are most likely available.
	 * @param numberHint - the display number the returned setting is created for.
	 */
	public static final Collection<? extends UniversalDDCWindowsSetting> getAvailableSettings(final DisplayNumber numberHint) {
		// Offers exactly one setting, for the hinted display, whenever the library is loaded,
		// without probing whether a monitor answers; otherwise it offers none.
		if (!isNativeLibraryLoaded()) return Collections.emptyList();
		return Collections.singleton(new UniversalDDCWindowsSetting(numberHint));
	}

	
	private static boolean isNativeLibraryLoaded() {
		return JNILoader.isLibraryLoaded(UniversalDDCWindows.class);
	}

	// JNI

	private static synchronized native int jniOpen(final int displayIndex) throws ResourceException;

	/**
	 * The JNI entry points are static synchronized, so calls from all instances are serialized on
	 * the class object.
	 */
	private static synchronized native void jniRead(final int dcdDeviceIndex, final byte i2cAddress, final int dataSize,
			final int subAddress, final byte[] data, final byte subAddressSize) throws ResourceException;

	private static synchronized native void jniWrite(final int dcdDeviceIndex, final byte i2cAddress, final byte subAddress,
			final int dataSize, final byte[] data) 
			throws ResourceException;

	@Override
	protected final void ddcRead(final byte address, final byte destinationAddress, final byte[] dataArray, final int length) throws ResourceException {
		Verify.notNull("universalDDCWindows.getDDCSetting()", getDDCSetting());
		final byte[] data = new byte[length];
		// Reads into a fresh buffer of length bytes, passing 0 for both int arguments and
		// destinationAddress as the last byte, then copies it out; dataArray must hold at least
		// length bytes or arraycopy throws IndexOutOfBoundsException.
		jniRead(getHandle(), address, 0, 0, data, destinationAddress);
		System.arraycopy(data, 0, dataArray, 0, length);
	}

	@Override
	protected void ddcciRead(final byte address, final byte destinationAddress, final byte[] writeData, final byte[] readData,
			final int readDataLength) throws ResourceException {
		// Sends the request to address, and the reply is then read from address+1 with register 0:
		// 0x6E is written, 0x6F is read, and the byte cast keeps the sum in byte range.
		ddcWrite(address, destinationAddress, writeData);
		
		// Gives the monitor time between request and reply; the pause is a fixed 50 as passed to
		// ThreadHelper.
		ThreadHelper.uninterruptableSleep(50);
		
		// read

		ddcRead((byte) (address+1), (byte) 0, readData, readDataLength);
	}

	@Override
	protected final void ddcWrite(final byte address, final byte destinationAddress, final byte[] data) throws ResourceException {
		Verify.notNull("universalDDCWindows.getDDCSetting()", getDDCSetting());
		jniWrite(getHandle(), address, destinationAddress, 0, data);
	}

	@Override
	protected final void doClose() {
		// Only forgets the handle and releases nothing native, so a later doOpen asks jniOpen for
		// a new one.
		setHandle(-1);
	}

	@Override
	protected final void doOpen() throws ResourceException {
		// Checked through Verify.notNull before intValue on the next line unboxes the value; the
		// setting must be a DDCSettingWindows or the casts throw ClassCastException.
		Verify.notNull("((DDCSettingWindows) this.getDDCSetting()).getDisplayNumber().getValue())", ((DDCSettingWindows) this.getDDCSetting()).getDisplayNumber().getValue());
		setHandle(jniOpen(((DDCSettingWindows) this.getDDCSetting()).getDisplayNumber().getValue().intValue()));
	}

}

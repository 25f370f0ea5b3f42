/*
 * Wraps a native luminance-meter library behind the SequelLMDriver interface, routing each request
 * through a static JNI method. Every device call first checks that the library loaded, then calls
 * its native function with small arrays that the native side fills, and turns any nonzero return
 * code into a ResourceException. The only instance state is the open flag, which verifyMDevIsOpen
 * sets after a successful native open so later calls skip reopening. Comm ports are not used:
 * getComm returns null and setComm ignores its argument.
 */
package com.garrolor.dt.mdev.sequel.driver.jni;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.measurement.ZeroCalibrationFailedException;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.properties.DTProperties;
import com.garrolor.dt.commons.properties.PropertyKey;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMDriver;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMType;
import com.garrolor.dt.mdev.sequel.driver.java.SequelCalibrationData;
import com.garrolor.dt.mdev.sequel.driver.java.Structs;

public class SequelLMDriverNative implements SequelLMDriver {

	static {

		// SipCal.dll is loaded first, and the class's own library is loaded only if that succeeds,
		// so a missing dependency leaves the driver unloaded and verifyDriver rejects every call.
		if (JNILoader.tryLoadLibrary(SequelLMDriverNative.class, "SipCal.dll")) {
			JNILoader.tryLoadLibrary(SequelLMDriverNative.class);
		}

		// With assertions enabled, a Windows host must end up with the library loaded; other
		// systems may run without it.
		assert !OSType.detect().isWindows() || isNativeLibraryLoaded();
	}

	private static boolean isNativeLibraryLoaded() {
		return JNILoader.isLibraryLoaded(SequelLMDriverNative.class);
	}

	/**
	 * Each native method returns 0 on success and an error code otherwise; results come back
	 * through the array arguments the caller passes in.
	 */
	private static final native int jniAutoMeasureYxy(final double[] aYXY);

	private static native int jniClose();

	private static native int jniGetCalibrationDate(final String[] aDate);

	private static native int jniGetCalibrationDateMs(final long[] aCalDate);

	private static native int jniGetCalibratorType(final int[] aType);

	private static native int jniGetCurrentCalibration(final int[] aCalNr);

	private static native int jniGetIntegrationTime(final double[] aInSeconds);

	private static native int jniGetSequelCalibrationData(final int aCalNr, final boolean[] aCalDataValid, final double[] aMatrix, final char[] aSerial, final long[] aGetCalibrationDate/* struct time * tCalDate */);

	private static native int jniGetSerialNumber(final long[] aSerial);

	private static native int jniOpen(final String aHidOrCom);

	private static native int jniSelectCalibration(final int aCalNr);

	private static native int jniSetIntegrationTime(final double aInSeconds);

	private static native int jniSetZeroCalibration();

	/**
	 * Set only after a successful jniOpen; no method here clears it, so once true this instance
	 * never reopens the device.
	 */
	private boolean open;

	@Override
	public final SequelCalibrationID getActiveCalibrationID() throws ResourceException {
		verifyDriver();

		final int[] internalNumber = new int[1];
		final int result = jniGetCurrentCalibration(internalNumber);

		if (result != 0) {
			throw new ResourceException("getActiveCalibrationID() error code: " + result); //$NON-NLS-1$
		}

		return SequelCalibrationID.fromInternalNumber(internalNumber[0]);
	}

	@Override
	public final SequelCalibrationData[] getAvailableCalibrations() throws ResourceException {
		verifyDriver();

		// Reads calibration slots 0 to 3; each slot's index becomes its SequelCalibrationID
		// through fromInternalNumber.
		final SequelCalibrationData[] sequelCalibrationDataArray = new SequelCalibrationData[4];

		for (int i = 0; i < sequelCalibrationDataArray.length; ++i) {
			// New buffers are made on each pass (nine matrix values, a five-character description
			// and one time value), so no two entries are built from the same arrays.
			final double[] matrix = new double[9];
			final boolean[] valid = new boolean[1];
			final char[] description = new char[5];
			final long[] timeTCalDate = new long[1];
			final int returnValue = jniGetSequelCalibrationData(i, valid, matrix, description, timeTCalDate);
			sequelCalibrationDataArray[i] = new SequelCalibrationData(SequelCalibrationID.fromInternalNumber(i), valid[0], matrix, description, timeTCalDate[0]);
			// The entry is built before the check, but a failure on any slot throws and discards
			// the whole array, so callers get either all four entries or none.
			if (returnValue != 0) {
				throw new ResourceException("can't read sequel calibration data. Error code: " + returnValue); //$NON-NLS-1$
			}
		}

		return sequelCalibrationDataArray;
	}

	@Override
	public final long getCalibrationTimeInMs() throws ResourceException {
		verifyDriver();

		long[] calDateMs = new long[1];
		int returnValue = SequelLMDriverNative.jniGetCalibrationDateMs(calDateMs);
		if (returnValue != 0) {
			throw new ResourceException("can't read calibration time. Error code: " + returnValue); //$NON-NLS-1$
		}
		return calDateMs[0];
	}

	@Override
	public final Comm getComm() {
		/*
		 * There is no need to provide a comm port here.
		 * Just return null;
		 */
		return null;
	}

	public final double getIntegrationTime() throws ResourceException {
		verifyDriver();

		final double[] integrationTime = new double[1];

		final int returnValue = jniGetIntegrationTime(integrationTime);
		if (returnValue != 0) {
			throw new ResourceException("can't read integration time. Error code: " + returnValue); //$NON-NLS-1$
		}
		return integrationTime[0];
	}

	@Override
	public final SequelLMType getSequelLMType() {
		return SequelLMType.ASLM;
	}

	@Override
	public final String getSerialNumber() throws ResourceException {
		verifyDriver();

		final long[] serialNumber = new long[1];
		final int result = jniGetSerialNumber(serialNumber);

		if (result != 0) {
			throw new ResourceException("getSerialNumber error code: " + result); //$NON-NLS-1$
		}

		// The numeric serial is returned as its decimal text, so 12345 becomes "12345".
		return String.valueOf(serialNumber[0]);
	}

	@Override
	public final boolean isAnyCalibratorPresent() {
		// Probes without opening the device: it succeeds only if the library is loaded and the
		// native integration time can be read, and any ResourceException means not ready and
		// yields false.
		if (!isNativeLibraryLoaded()) {
			return false;
		}
		try {
			verifyDriver();
			getIntegrationTime();
			return true;
		} catch (final ResourceException e) {
			// do nothing. {@code isAnyCalibratorPresent} should just indicate that the driver is not ready.
			return false;
		}
	}

	@Override
	public final boolean isColorDevice() {
		return true;
	}

	@Override
	public final boolean isDarkCurrentCalibrationSupported() {
		return true;
	}

	@Override
	public final boolean isMonitorTechnologySupported(final MonitorTechnology monitorTechnology) {
		if (monitorTechnology == null) {
			return false;
		}
		// Only LCD is accepted; null or any other technology yields false.
		return monitorTechnology.equals(MonitorTechnology.LCD);
	}

	public final boolean isOpen() {
		return this.open;
	}

	@Override
	public final LuminanceValue measure(final MonitorTechnology targetMonitorTechnology) throws ResourceException, RuntimeException {
		// The target technology is not passed to the native measurement; the three values arrive
		// as Y, x, y and are handed to LuminanceValue in that order.
		verifyDriver();
		final double[] dYxy = new double[3];

		final int result = jniAutoMeasureYxy(dYxy);

		if (result != 0) {
			throw new ResourceException("measure() error code: " + result); //$NON-NLS-1$
		}

		return new LuminanceValue(dYxy[0], dYxy[1], dYxy[2]);
	}

	@Override
	public final void performDarkCurrentCalibration() throws ResourceException {
		verifyDriver();
		final int result = jniSetZeroCalibration();
		if (result != 0) {
			// A failed dark-current calibration is reported with the specific
			// ZeroCalibrationFailedException rather than a plain ResourceException.
			throw new ZeroCalibrationFailedException("performDarkCurrentCalibration() error code: " + result); //$NON-NLS-1$
		}
	}

	@Override
	public final void selectCalibration(final SequelCalibrationID calibrationID) throws ResourceException {
		verifyDriver();
		// The library check runs before the null check, so a missing library is reported even when
		// calibrationID is null.
		Verify.notNull("calibrationID", calibrationID); //$NON-NLS-1$
		final int result = jniSelectCalibration(calibrationID.toInternalNumber());
		if (result != 0) {
			throw new ResourceException("selectCalibration() error code: " + result); //$NON-NLS-1$
		}
	}

	@Override
	public final void setComm(final Comm comm) {
		/*
		 * No comm port is used by this driver.
		 */
	}

	@Override
	public final void setIntegrationTime(final double seconds) throws ResourceException {
		verifyDriver();
		final int result = jniSetIntegrationTime(seconds);
		if (result != 0) {
			throw new ResourceException("setIntegrationTime() error code: " + result); //$NON-NLS-1$
		}
	}

	@Override
	public final void verifyMDevIsOpen() throws ResourceException {
		verifyDriver();
		if (!isOpen()) {
			// The port comes from the JNI_PORT property and defaults to "USB".
			final String port = DTProperties.getProperty(PropertyKey.SequelParameters.JNI_PORT, null, "USB"); //$NON-NLS-1$
			Verify.notNull("port", port); //$NON-NLS-1$
			int result = jniOpen(port);
			// on this error code, close the driver and try to open it once more
			if (result == -508) {
				jniClose();
				result = jniOpen(port);
			}
			// If the retry also fails, its code is the one reported, translated through
			// Structs.ErrorCode.
			if (result != 0) {
				throw new ResourceException("verifyMDevIsOpen() error code: " + Structs.ErrorCode.fromErrorNumber(result)); //$NON-NLS-1$
			} else {
				this.open = true;
			}
		}
	}

	@Override
	public void verifyMDevIsUnlocked() {
		/*
		 * Nothing to verify.
		 */
	}

	/**
	 * Every device operation calls this first, so a missing library surfaces as a
	 * ResourceException instead of an UnsatisfiedLinkError from an unbound native method.
	 */
	private void verifyDriver() throws ResourceException {
		if (!isNativeLibraryLoaded()) {
			throw new ResourceException("The driver library is not present");
		}
	}
}

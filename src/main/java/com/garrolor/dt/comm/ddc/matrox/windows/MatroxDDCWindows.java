/*
 * Speaks DDC to displays on a Matrox card through native methods that the static initializer
 * loads. getAvailableSettings asks the native side for the device configurations of a display and
 * builds one setting per configuration. Where the layout looks rotated against the Windows screen
 * rectangle, it swaps width and height first. An instance opens a native handle for its display
 * number in doOpen and passes that handle with the configuration's unique ID to each read and
 * write. Close resets the handle to -1. The native methods are static synchronized, so calls from
 * all instances are serialized on the class.
 */
package com.garrolor.dt.comm.ddc.matrox.windows;

import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Matrox DDC source, accessed through a native library.
 */
public class MatroxDDCWindows extends AbstractDDC {

	static {
		JNILoader.tryLoadLibrary(MatroxDDCWindows.class);
		// The assertion only runs when assertions are enabled, and on other systems it passes
		// whether or not the library loaded.
		assert (!(OSType.detect().isWindows()) || (isNativeLibraryLoaded())) : ("Expected library for "
				+ MatroxDDCWindows.class + " could not be loaded");
	}

	/**
	 * The constructor.
	 * @param matroxDDCSetting needs to be a {@link MatroxDDCWindowsSetting Setting}.
	 */
	public MatroxDDCWindows(final MatroxDDCWindowsSetting matroxDDCSetting) {
		super(matroxDDCSetting);
		assert(isNativeLibraryLoaded()) : "the native library for " + getClass() + "was not loaded.";
	}
	/**
	 * Gets the settings for the available Matrox devices.
	 * @param displayNumber the display for which we are checking for device infos
	 * @return the details list for the devices
	 */
	public final static List<MatroxDDCWindowsSetting> getAvailableSettings(final DisplayNumber displayNumber) {
		if (!isNativeLibraryLoaded()) {
			// Without the library no native call can be made, so no devices are reported.
			return Collections.emptyList();
		}

		final List<MatroxDDCWindowsSetting> resultList = new ArrayList<MatroxDDCWindowsSetting>();

		// A ResourceException from the native query is thrown before the loop adds anything, so
		// the caller then gets an empty list.
		try {
			for (final MatroxDeviceConfiguration configuration : getDeviceConfigurations(displayNumber)) {
				resultList.add(new MatroxDDCWindowsSetting(displayNumber, configuration));
			}
		}
		catch (final ResourceException e) {
			// nothing to do in this case currently.
		}

		return resultList;
	}

	private static final List<MatroxDeviceConfiguration> correctOrientation(final DisplayNumber displayNumber, final
																			List<MatroxDeviceConfiguration>
																			configurationsList) {

		final Rectangle windowsScreenRectangle = PlatformFunctions.getRectangleForDisplayNumber(displayNumber);
		int configurationCount;
		boolean rotated = false;

		// With two or more entries only the first two decide. Equal posY means side by side, and
		// that layout counts as rotated if the first height differs from the screen height.
		// Otherwise it counts as rotated if the first width differs from the screen width. An
		// empty list is returned unchanged.
		configurationCount = configurationsList.size();
		// One configuration counts as rotated when its size is the screen size turned: a 1080 by
		// 1920 configuration on a 1920 by 1080 screen sets rotated and becomes 1920 by 1080.
		if (configurationCount == 1) {
			//check if we have portrait
			final MatroxDeviceConfiguration deviceConfiguration = configurationsList.get(0);
			if (deviceConfiguration.getWidth() == windowsScreenRectangle.height &&
					deviceConfiguration.getHeight() == windowsScreenRectangle.width) {
				rotated = true;
			}
		}  else if (configurationCount > 1) {
			//check if either we have portrait or 2 screens side by side
			if (configurationsList.get(0).getPosY() == configurationsList.get(1).getPosY()) {
				//2 screens side by side on either landscape or portrait
				if (configurationsList.get(0).getHeight() != windowsScreenRectangle.height) {
					//portrait
					rotated = true;
				}

			} else if (configurationsList.get(0).getWidth() != windowsScreenRectangle.width) {
				//portrait
				rotated = true;
			}
		}

		//swap the width and height if needed
		for (final MatroxDeviceConfiguration deviceConfiguration : configurationsList) {
			if (rotated) {
				// The rectangle is a snapshot taken before either setter runs, so the swap reads
				// the old width and height; taking the width from getWidth() after setWidth would
				// lose the old value.
				final Rectangle rectangle = deviceConfiguration.getRectangle();
				deviceConfiguration.setHeight(rectangle.width);
				deviceConfiguration.setWidth(rectangle.height);
			}
		}

		return configurationsList;
	}


	private static final List<MatroxDeviceConfiguration> getDeviceConfigurations(final DisplayNumber displayNumber)
			throws ResourceException {
		// The native call fills these parallel arrays, with index i of each describing one
		// configuration, and returns how many entries it wrote.
		final int maxExpectedCount = 8;
		final int[] configurations = new int[maxExpectedCount];
		final int[] uniqueIDs = new int[maxExpectedCount];
		final int[] posX = new int[maxExpectedCount];
		final int[] posY = new int[maxExpectedCount];
		final int[] width = new int[maxExpectedCount];
		final int[] height = new int[maxExpectedCount];

		Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
		final int actualCount = jniGetDeviceConfigurations(displayNumber.getValue(), configurations, uniqueIDs, posX,
				posY, width, height);
		final List<MatroxDeviceConfiguration> configurationsList = new ArrayList<MatroxDeviceConfiguration>(actualCount);
		for (int i = 0; i < actualCount; i++) {
			final MatroxDeviceConfiguration matroxDeviceConfiguration = new MatroxDeviceConfiguration();
			matroxDeviceConfiguration.setConfigurationNumber(configurations[i]);
			matroxDeviceConfiguration.setUniqueID(uniqueIDs[i]);
			matroxDeviceConfiguration.setPosX(posX[i]);
			matroxDeviceConfiguration.setPosY(posY[i]);
			matroxDeviceConfiguration.setWidth(width[i]);
			matroxDeviceConfiguration.setHeight(height[i]);
			configurationsList.add(matroxDeviceConfiguration);
		}
		// Orientation is corrected in place on the newly built objects before they are returned.
		return correctOrientation(displayNumber, configurationsList);
	}

	private static boolean isNativeLibraryLoaded() {
		return JNILoader.isLibraryLoaded(MatroxDDCWindows.class);
	}

	private native static synchronized void jniClose(int handle) throws ResourceException;

	private native static synchronized int jniGetDeviceConfigurations(int displayNumber, int[] configurations,
	                                                                  int[] uniqueIDs,
	                                                                  int[] posX, int[] posY, int[] width,
																	  int[] height) throws
			ResourceException;
	private native static synchronized int jniOpen(int displayNumber) throws ResourceException;

	private native static synchronized void jniRead(int handle, int uniqueID, byte i2cBusAddress,
	                                                int index, int flags, byte[] buffer,
											   byte readCommand) throws ResourceException;
	private native static synchronized void jniWrite(int handle, int uniqueID, byte i2cBusAddress,
	                                                 byte writeCommand, int flags, byte[] data) throws
			ResourceException;

	@Override
	protected final void ddcRead(final byte i2cBusAddress, final byte readCommand, final byte[] data,
			final int length) throws ResourceException {
		verifyThatDeviceConfigurationIsAvailable();

		// The native side fills a buffer of exactly length bytes, which is then copied to the
		// front of data; data may be longer.
		final byte[] buffer = new byte[length];
		jniRead(getHandle(), getMatroxDDCSetting().getDeviceConfiguration().getUniqueID(),
				i2cBusAddress, 0, 0, buffer, readCommand
		);
		System.arraycopy(buffer, 0, data, 0, length);
	}

	@Override
	protected void ddcciRead(final byte i2cBusAddress, final byte command, final byte[] writeData, final byte[] replyData,
			final int length) throws ResourceException {
		ddcWrite(i2cBusAddress, command, writeData);
		ThreadHelper.uninterruptableSleep(50);
		// The reply is read from the same bus address, with 0x00 as the read command, after a 50
		// ms pause.
		ddcRead(i2cBusAddress, (byte) 0x00, replyData, length);
	}

	@Override
	protected final void ddcWrite(final byte i2cBusAddress, final byte writeCommand, final byte[] data)
			throws ResourceException {
		verifyThatDeviceConfigurationIsAvailable();

		jniWrite(getHandle(), getMatroxDDCSetting().getDeviceConfiguration().getUniqueID(),
				i2cBusAddress, writeCommand, 0, data
		);
	}
	@Override
	protected final void doClose() throws ResourceException {

		jniClose(getHandle());
		// -1 marks the handle as closed once the native side has released it.
		setHandle(-1);
	}
	@Override
	protected final void doOpen() throws ResourceException {
		// Opening fails with a ResourceException when the setting has no device configuration,
		// before any native handle is made.
		verifyThatDeviceConfigurationIsAvailable();
		setHandle(jniOpen(((DDCSettingWindows)getDDCSetting()).getDisplayNumber().getValue()));
	}
	private MatroxDDCWindowsSetting getMatroxDDCSetting() {
		return (MatroxDDCWindowsSetting) super.getDDCSetting();
	}
	private void verifyThatDeviceConfigurationIsAvailable() throws ResourceException {
		// Open, read and write call this so that a missing configuration shows up as a
		// ResourceException before any native call.
		Verify.notNull("getDeviceConfiguration()", getMatroxDDCSetting().getDeviceConfiguration(), ResourceException
				.class);
	}
}

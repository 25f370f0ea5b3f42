/*
 * Drives DDC/CI through the WinI2C native library. Static code enumerates native monitor handles
 * once and matches each one to a platform display number by asking which monitor holds that
 * display's top-left pixel; both lists are cached. getAvailableSettings turns those matches into
 * settings. doOpen runs the one-time static initialize, and each instance takes its handle lazily
 * from its setting on the first transfer. Reads and writes go through ddcReadMore and
 * ddcWriteMore, which split data into chunks of at most 64 bytes and pass the bus address shifted
 * right by one; the caches and the initialized flag are static and shared by every instance.
 */
package com.garrolor.dt.comm.ddc.wini2c.windows;

import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utilized the WinI2C library for DDC/CI commands.
 * Windows platforms only.
 */
public class WinI2cDdcWindows extends AbstractDDC {

	/**
	 * Largest buffer handed to one native transfer; a first write chunk spends one of these bytes
	 * on the register address, so it carries at most 63 data bytes.
	 */
	private static final int MAXIMUM_DDC_BUFFER_SIZE = 64;
	/**
	 * Filled once by getAllDisplaysConfigurations and then returned as is; a ResourceException
	 * from handle enumeration leaves it null, so the next call retries.
	 */
	private static List<WinI2CDeviceConfiguration> allDisplaysConfigurations;

	/**
	 * Filled once by getAllDisplayHandles, even when enumeration found no handle at all.
	 */
	private static List<Integer> allDisplayHandles;
	static {
		JNILoader.tryLoadLibrary(WinI2cDdcWindows.class);
	}

	/**
	 * Guards the option dump in initialize and the command trace in logCommand and logData.
	 */
	private static boolean doLog = false;

	/**
	 * Set only after initialize completes, so an exception from jniOpen leaves it false and the
	 * next doOpen tries again.
	 */
	private static boolean initialized;

	public WinI2cDdcWindows(final WinI2cDdcWindowsSetting setting) {
		super(setting);
	}

	public static final List<WinI2CDeviceConfiguration> getAllDisplaysConfigurations() throws ResourceException {
		if (!isNativeLibraryLoaded()) return Collections.emptyList();
		
		if (allDisplaysConfigurations == null) {
			final List<WinI2CDeviceConfiguration> configs = new ArrayList<WinI2CDeviceConfiguration>();
			// Starts with one configuration per enumerated handle, each with no display number
			// yet.
			for(final Integer handle : getAllDisplayHandles())
				configs.add(new WinI2CDeviceConfiguration(handle));

			for (final DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {
				final Rectangle rectangle = PlatformFunctions.getRectangleForDisplayNumber(displayNumber);
				try {
					// The int result is boxed to Integer and compared with equals, so handles are
					// compared by value rather than by object identity.
					final Integer handle = jniGetMonitorFromPixel(rectangle.x, rectangle.y);
					for (final WinI2CDeviceConfiguration config : configs) {
						// Gives the display number to the first configuration with that handle.
						// For handles [5, 7] and a display whose corner lies on monitor 7, only
						// the second configuration is labelled; any configuration that no display
						// matches keeps a null display number.
						if (handle.equals(config.getDeviceHandle())) {
							config.setDisplayNumber(displayNumber);
							break; // done with this display
						}
					}
				} catch (final ResourceException exception) {
					// just no suitable displays.
				}
			}

			// The list is cached even when no display matched, so later changes to the platform
			// displays are not picked up.
			allDisplaysConfigurations = configs;
		}
		return allDisplaysConfigurations;
	}

	public static final List<WinI2cDdcWindowsSetting> getAvailableSettings(final DisplayNumber numberHint) {
		if (!isNativeLibraryLoaded()) return Collections.emptyList();
	
		// Enables the native log on every call, before any device access.
		jniEnableLog("X:\\WinI2C.log", false);

		final List<WinI2cDdcWindowsSetting> settings = new ArrayList<WinI2cDdcWindowsSetting>();
		
		try {
			for(final WinI2CDeviceConfiguration deviceConfig : getAllDisplaysConfigurations()) {
				// Keeps configurations matched to the hinted display and those matched to none.
				// With (7, display 1), (5, unmatched) and hint display 2, only handle 5 remains;
				// every setting is given numberHint, even when its configuration has no display
				// number.
				if (deviceConfig.getDisplayNumber() != null && !deviceConfig.getDisplayNumber().equals(numberHint)) 
					continue;
				settings.add(new WinI2cDdcWindowsSetting(numberHint, deviceConfig));
			}
		} catch (final ResourceException exception) {
			// no suitable displays found
		}
		
		// The exception can only come from getAllDisplaysConfigurations before the loop starts, so
		// a failure returns an empty list.
		return settings;
	}
	
	private static List<Integer> getAllDisplayHandles() throws ResourceException {
		if (allDisplayHandles == null) {
			// jniOpen must succeed before enumeration; if it throws, nothing is cached and the
			// exception propagates.
			jniOpen();
			final List<Integer> handles = new ArrayList<Integer>();
			try {
			// Takes the first handle and then up to 100 more, so at most 101 handles are kept. The
			// first ResourceException ends enumeration, and if even the first call fails, the
			// empty list is cached.
			handles.add(jniEnumGetFirst());
			for(int i=0; i<100; i++)
				handles.add(jniEnumGetNext());
			} catch (final ResourceException exception) {
				// Whatever. No more available devices.
			}
			allDisplayHandles = handles;
		}
		return allDisplayHandles;
	}

	
	private static void initialize() throws ResourceException {
		// Runs once per JVM for all instances together.
		if (isInitialized())  
			return;
		
		jniEnableLog("X:\\WinI2C.log", false);		
		
		jniOpen();

		// Library options are read here only so that they can be logged.
		if (doLog) {	
			final int logicMode = jniGetLibraryOption(LibraryOptions.OPT_COMMLOGIC.getValue());
			LogHelper.debug(WinI2cDdcWindows.class, "logicMode: %d", logicMode);

			final int frequence = jniGetLibraryOption(LibraryOptions.OPT_I2CFREQ.getValue());
			LogHelper.debug(WinI2cDdcWindows.class, "frequence: %d", frequence);

			final int i2cTimeout = jniGetLibraryOption(LibraryOptions.OPT_I2CTIMEOUT.getValue());
			LogHelper.debug(WinI2cDdcWindows.class, "timeout: %d", i2cTimeout);
			
			jniGetLibraryOption(LibraryOptions.OPT_RAWBUS.getValue());
			LogHelper.debug(WinI2cDdcWindows.class, "timeout: %d", i2cTimeout);

			final int freq = jniGetLibraryOption(LibraryOptions.OPT_I2CFREQ.getValue());
			LogHelper.debug(WinI2cDdcWindows.class, "frequence: %d", freq);
		}

		// Gleich einmal Devicehandles ermitteln
		getAllDisplayHandles();

		setInitialized(true);
	}

	private static boolean isInitialized() {
		return initialized;
	}
	
	private static boolean isNativeLibraryLoaded() {
		return JNILoader.isLibraryLoaded(WinI2cDdcWindows.class);
	}

	private static native void jniClose();

	/**
	 * Returns the handle of the first monitor found.
	 */
	private static native int jniEnumGetFirst() throws ResourceException;

	/**
	 * Returns the handle of the next monitor found.
	 */
	private static native int jniEnumGetNext() throws ResourceException;

	private static native void jniEnableLog(final String fileDest, final boolean append);

	private static native int jniGetLibraryOption(final int optionType);

	private static native int jniGetMonitorFromPixel(final int x, final int y) throws ResourceException;

	private static native void jniOpen() throws ResourceException;

	private static synchronized native void jniRead2(final int dcdDeviceIndex, final byte i2cAddress, final int dataSize,
			final int subAddressSize, final byte[] data, final byte subAddress) throws ResourceException;

	
	/**
	 * Returns how many bytes it read; each caller demands exactly the requested count.
	 */
	private static native int jniReadI2CBuf(final int deviceHandle, final byte i2cAddress, final byte[] data, final boolean noStop, final boolean noAddr)
			throws ResourceException;

	private static synchronized native void jniWrite2(final int dcdDeviceIndex, final byte i2cAddress, final byte subAddress,
			final int dataSize, final byte[] data) throws ResourceException;

	/**
	 * Callers pass true as the first flag while more pieces of the same transfer follow, and true
	 * as the second flag for every piece after the first of a write or read sequence.
	 */
	private static native void jniWriteI2CBuf(final int deviceHandle, final byte i2cAddress, final byte[] data, final boolean noStop, final boolean noAddr)
			throws ResourceException;

	private static void setInitialized(final boolean b) {
		initialized = b;
	}

	@Override
	protected void ddcRead(final byte busAddress, final byte registerAddress, final byte[] readData, final int readDataLength) throws ResourceException {
		logCommand(registerAddress, readData.length, null);
		ddcReadMore(busAddress, registerAddress, readData, readDataLength);
	}

	@Override
	protected void ddcciRead(final byte address, final byte destinationAddress, final byte[] writeData, final byte[] readData,
			final int readDataLength) throws ResourceException {
		// Sends the request, pauses a fixed 50 via ThreadHelper, then reads from address+1 with
		// register 0. Because shiftI2cAddress drops the lowest bit, 0x6E and 0x6F both reach the
		// library as 0x37, so the direction comes only from which native call is made.
		ddcWrite(address, destinationAddress, writeData);

		ThreadHelper.uninterruptableSleep(50);
		// read

		ddcRead((byte) (address+1), (byte) 0, readData, readDataLength);
	}

	@Override
	protected void ddcWrite(final byte busAddress, final byte registerAddress, final byte[] writeData) throws ResourceException {
		logCommand(registerAddress, writeData.length, writeData);
		ddcWriteMore(busAddress, registerAddress, writeData);
	}

	/**
	 * Releases nothing: the native library stays open and the static handle caches persist for the
	 * next doOpen.
	 */
	@Override
	protected final void doClose() {
	}

	@Override
	protected final void doOpen() throws ResourceException {
		// Static and run once per JVM, so opening a second instance does no native work.
		initialize();
	}

	private final void ddcRead2(final byte busAddress, final byte registerAddress, final byte[] readData) throws ResourceException {
		Verify.notNull("universalDDCWindows.getDDCSetting()", getDDCSetting());
		// Register-style read with both size arguments 0; the register address travels as the last
		// byte argument.
		jniRead2(getDeviceHandle(), shiftI2cAddress(busAddress), 0, 0, readData, registerAddress);
	}

	private final void ddcReadMore(final byte busAddress, final byte registerAddress, final byte[] readData, final int readDataLength) throws ResourceException {
		final byte[] commandData = new byte[] { registerAddress };
		final byte address = shiftI2cAddress(busAddress);

		int done = 0;
		do {
			// Each chunk first writes the register byte, with the first flag true so that the
			// following read continues the transfer, then reads up to 64 bytes.
			jniWriteI2CBuf(getDeviceHandle(), address, commandData, true, false);

			// For readDataLength 100 this gives a 64-byte chunk at offset 0 and a 36-byte chunk at
			// offset 64; with readDataLength 0 the do-while still runs once and reads 0 bytes.
			final int chunkSize = Math.min(readDataLength-done, MAXIMUM_DDC_BUFFER_SIZE);
			final byte[] data = new byte[chunkSize];

			final int result = jniReadI2CBuf(getDeviceHandle(), address, data, false, false);
			// A short read aborts the whole read, while bytes from earlier chunks already sit in
			// readData.
			if (result != chunkSize)
				throw new ResourceException(String.format("read %d bytes instead of %d", result, readDataLength));

			// readData must be at least readDataLength long or arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(data, 0, readData, done, chunkSize); // dann direkt das ergebnis

			done += chunkSize;
		} while (done < readDataLength);
	}

	private final void ddcReadSingle(final byte busAddress, final byte registerAddress, final byte[] readData) throws ResourceException {
		final byte[] commandData = new byte[] { registerAddress };
		final byte address = shiftI2cAddress(busAddress);

		try {
			jniWriteI2CBuf(getDeviceHandle(), address, commandData, true, false);

			final byte[] data = new byte[1];
			// For three bytes the flag pairs are (true, false), (true, true), (false, true): every
			// byte but the last keeps the transfer open, and every byte but the first continues
			// it. An empty readData sends only the register byte.
			for (int i = 1; i <= readData.length; i++) {
				final boolean moreToRead = i < readData.length;
				final boolean writeAddressPartToBus = i > 1;

				final int result = jniReadI2CBuf(getDeviceHandle(), address, data, moreToRead, writeAddressPartToBus);
				if (result != 1)
					throw new ResourceException(String.format("read %d bytes instead of %d", result, 1));
				readData[i - 1] = data[0];
			}
		} catch (final ResourceException e) {
			final boolean test = false;
			throw e;
		}
	}

	private final void ddcWrite2(final byte busAddress, final byte registerAddress, final byte[] writeData) throws ResourceException {
		Verify.notNull("universalDDCWindows.getDDCSetting()", getDDCSetting());
		// Register-style counterpart of ddcRead2, passing 0 as the size argument.
		jniWrite2(getDeviceHandle(), shiftI2cAddress(busAddress), registerAddress, 0, writeData);
	}

	private final void ddcWriteMore(final byte busAddress, final byte registerAddress, final byte[] writeData) throws ResourceException {
		int bytesToWrite = writeData.length;
		int done = 0;

		final byte address = shiftI2cAddress(busAddress);

		// An empty writeData skips the loop, so not even the register byte is sent.
		while (bytesToWrite > 0) {
			final byte[] commandData;
			final boolean writeAddressPartToBus;
			final int chunkSize;

			// the first chunk carries the register address in front of the data
			if (done == 0) {
				writeAddressPartToBus = false;
				// For 100 bytes, the first chunk is 63 data bytes behind the register (64 on the
				// wire), and the second is 37 bytes with the first flag false because it ends the
				// data.
				chunkSize = Math.min(bytesToWrite, MAXIMUM_DDC_BUFFER_SIZE - 1);

				commandData = new byte[chunkSize + 1];
				commandData[0] = registerAddress;
				System.arraycopy(writeData, 0, commandData, 1, chunkSize);
			} else {
				writeAddressPartToBus = true;
				chunkSize = Math.min(bytesToWrite, MAXIMUM_DDC_BUFFER_SIZE);

				commandData = new byte[chunkSize];
				System.arraycopy(writeData, done, commandData, 0, chunkSize);
			}
			// stop is true only for the chunk that reaches the end of writeData, so every earlier
			// chunk leaves the transfer open.
			final boolean stop = done + chunkSize >= writeData.length;
			final boolean noStop = !stop;
			jniWriteI2CBuf(getDeviceHandle(), address, commandData, noStop, writeAddressPartToBus);

			done += chunkSize;
			bytesToWrite -= chunkSize;
		}
	}

	private final void ddcWriteSingle(final byte busAddress, final byte registerAddress, final byte[] writeData) throws ResourceException {
		final byte address = shiftI2cAddress(busAddress);
		final byte[] commandData = new byte[] { registerAddress };

		try {
			// The register byte keeps the transfer open only when data follows; with an empty
			// writeData it is sent alone and closes the transfer.
			jniWriteI2CBuf(getDeviceHandle(), address, commandData, writeData.length > 0, false);
			for (int i = 1; i <= writeData.length; i++) {
				final boolean moreToWrite = i < writeData.length;
				final boolean writeAddressPartToBus = true;
				final byte[] date = new byte[] { writeData[i - 1] };
				jniWriteI2CBuf(getDeviceHandle(), address, date, moreToWrite, writeAddressPartToBus);
				writeData[i - 1] = date[0];
			}
		} catch (final ResourceException e) {
			final boolean test = false;
			throw e;
		}
	}

	/**
	 * Per-instance cache of the native handle, taken from the setting on first use.
	 */
	private Integer deviceHandle;

	private Integer getDeviceHandle() {
		if (deviceHandle == null) {
			final DDCSetting setting = this.getDDCSetting();
			// The setting must be a WinI2cDdcWindowsSetting with a device configuration. A null
			// handle leaves this cache empty, and the int parameters of the native calls then
			// unbox null into a NullPointerException.
			Verify.instanceOf("setting", setting, WinI2cDdcWindowsSetting.class);
			deviceHandle = ((WinI2cDdcWindowsSetting) setting).getDeviceConfiguration().getDeviceHandle();
			// Also hands the handle to AbstractDDC through setHandle, only on the first successful
			// lookup.
			setHandle(deviceHandle);
		}
		return deviceHandle;
	}

	private void logCommand(final byte registerAddress, final int length, final byte[] writeData) {
		if (doLog) {
			final StringBuilder sb = new StringBuilder();
			sb.append("++++++");
			// Names the register bytes 0x20 to 0x25 and prints any other register as a signed
			// decimal. For example, register 33, length 2 and data {0x51, 0x05} give "++++++Write
			// (21H): 2 - 51  5 ".
			switch (registerAddress) {
				case 32: //0x20:
					sb.append("Read (20H): ");
					break;
				case 33: //0x21:
					sb.append("Write (21H): ");
					break;
				case 34: //0x22:
					sb.append("Poll (22H): ");
					break;
				case 35: //0x23:
					sb.append("115200 (23H): ");
					break;
				case 36: //0x24:
					sb.append("19200 (24H): ");
					break;
				case 37: //0x25:
					sb.append("9600 (25H): ");
					break;
				default:
					sb.append(registerAddress);
			}
			sb.append(length).append(" - ");
			logData(sb, writeData);
	
			LogHelper.debug(WinI2cDdcWindows.class, sb.toString());
		}
	}

	private void logData(final StringBuilder b, final byte[] writeData) {
		// Each byte is formatted as two hex digits padded with a space, with negative bytes shown
		// as their unsigned value, so 0x82 prints as 82.
		if (doLog && writeData != null)
			for (final byte d : writeData)
				b.append(String.format("%2x ", d));
	}

	private byte shiftI2cAddress(final byte busAddress) {
		// 0x6E becomes 0x37, and the lowest bit is discarded.
		return (byte) (busAddress >> 1); // The WIN-I2C Drivers take these bus address as they see it on a bus monitor. This is the address shifted by one
	}

	private enum LibraryOptions {
		/**
		 * Each constant carries its native option code explicitly; OPT_RAWBUS is 3 although it is
		 * declared after the code-4 option, so getValue must be used rather than ordinal().
		 */
		OPT_COMMLOGIC(0), OPT_I2CFREQ(1), OPT_I2CTIMEOUT(2), OPT_PREFER_VISTAAPI(4), OPT_RAWBUS(3);

		LibraryOptions(final int i) {
			this.value = i;
		}
		public int getValue() {
			return value;
		}

		private final int value;
	}

}

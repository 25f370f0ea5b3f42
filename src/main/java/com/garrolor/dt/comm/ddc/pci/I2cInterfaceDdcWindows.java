/*
 * Carries display data channel transfers over a native library's bus interfaces by mapping the
 * inherited read, write and command-reply operations onto one native readWrite call keyed by a
 * device handle. A static, lazily filled list holds one setting per interface index whose EDID was
 * readable, parseable and not already seen, tagged with the operating system's display number when
 * its EDID matches. doOpen opens the native layer and fills that list; doClose drops the list and
 * closes the native layer, so the next open enumerates again.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class I2cInterfaceDdcWindows extends AbstractDDC {
	/**
	 * Cache shared by all instances; null means it has not been built yet or was cleared by
	 * doClose.
	 */
	private static List<I2cInterfaceDdcWindowsSetting>
			settingsList;
	static {
		// Loads the native library once when the class is initialised, before any call into
		// PciFunctionsWindows.
		JNILoader.tryLoadLibrary(PciFunctionsWindows.class);
	}

	/**
	 * The setting's device index is checked non-null and becomes the handle that every later
	 * transfer uses.
	 */
	public I2cInterfaceDdcWindows(final I2cInterfaceDdcWindowsSetting setting) {
		super(setting);
		Verify.notNull("setting", setting);
		final Integer deviceHandle = setting.getDevice();
		Verify.notNull("device", deviceHandle);
		setHandle(deviceHandle);
	}

	/**
	 * Returns the settings whose EDID matched no operating system display, in enumeration order;
	 * the cache is built on first use.
	 */
	public final static List<I2cInterfaceDdcWindowsSetting> getAvailableSettings() {
		List<I2cInterfaceDdcWindowsSetting> ddcSettings = new ArrayList<>();
		for (I2cInterfaceDdcWindowsSetting setting : getSettingsList()) {
			if (setting.getDisplayNumber() == null) {
				ddcSettings.add(setting);
			}
		}

		return ddcSettings;
	}

	/**
	 * Returns the settings tagged with the given display number; displayNumber must be non-null
	 * because equals is called on it.
	 */
	public final static List<I2cInterfaceDdcWindowsSetting> getAvailableSettings(
			DisplayNumber displayNumber) {
		List<I2cInterfaceDdcWindowsSetting> ddcSettings = new ArrayList<>();
		for (I2cInterfaceDdcWindowsSetting setting : getSettingsList()) {
			if (displayNumber.equals(setting.getDisplayNumber())) {
				ddcSettings.add(setting);
			}
		}

		return ddcSettings;
	}

	/**
	 * Passed to the native enumeration when the cache is built.
	 */
	private static int clockRate = 100;

	/**
	 * Returns the interface count the native layer reports, or 0 when it throws, so an unavailable
	 * native layer yields an empty settings list.
	 */
	private static long enumerateDevices(int clockRate) {
		try {
			return PciFunctionsWindows.getWindowsInstance()
					.enumerateI2cInterfaces(clockRate);
		} catch (ResourceException e1) {
			// no interfaces available
		} catch (UnsupportedOSTypeException e1) {
			// no interfaces available
		}

		return 0;
	}

	private static List<I2cInterfaceDdcWindowsSetting> getSettingsList() {
		if (settingsList == null) {
			long count = enumerateDevices(clockRate);
			List<I2cInterfaceDdcWindowsSetting> ddcSettings = new ArrayList<>();

			List<EDIData> edidDatas = new ArrayList<>();

			Map<EDIData, DisplayNumber> map = OperatingSystemDeviceInfo
					.getInstance().getOperatingSystemEdid();

			// Each index is probed with a temporary instance whose setting has no display number;
			// the EDID it returns decides whether the index is kept.
			for (int index = 0; index < count; index++) {
				try {
					I2cInterfaceDdcWindowsSetting setting = new I2cInterfaceDdcWindowsSetting(
							index, null);
					final I2cInterfaceDdcWindows ddc = new I2cInterfaceDdcWindows(
							setting);

					EDIData edidData = EDIData
							.createFromFileData(ddc.readEdid(DEFAULT_EDID_ADDRESS));

					// A parsed EDID equal to one already kept is dropped, so if indexes 0 and 2
					// return the same EDID, only index 0 is listed.
					if (edidData != null) {
						boolean add = true;
						for (EDIData savedEdiData : edidDatas) {
							if (edidData.equals(savedEdiData)) {
								add = false;
								break;
							}
						}

						if (add) {
							// The display number stays null when the OS map holds no equal EDID; a
							// matched entry is removed from the map.
							DisplayNumber displayNumber = map.get(edidData);
							if (displayNumber != null) {
								map.remove(edidData);
							}
							ddcSettings.add(new I2cInterfaceDdcWindowsSetting(
									index, displayNumber));
							edidDatas.add(edidData);
						}
					}
				} catch (ResourceException e) {
					// skip interfaces without a readable display
				} catch (IOException | InvalidDataFormatException e) {
					// skip interfaces without valid EDID data
				}
			}

			// Assigned only after the loop, so an exception other than the caught ones leaves the
			// cache null and the next call retries.
			settingsList = ddcSettings;
		}

		return settingsList;
	}

	@Override
	protected final void ddcRead(byte i2cBusAddress, byte readCommand,
			byte[] data, int length) throws ResourceException {
		// The command byte is written first, then length bytes are read; data must hold at least
		// length bytes or System.arraycopy throws.
		final byte[] writeData = new byte[] { readCommand };
		final byte[] buffer = new byte[length];
		readWrite(i2cBusAddress, writeData, buffer);
		System.arraycopy(buffer, 0, data, 0, length);
	}

	@Override
	protected void ddcciRead(final byte i2cBusAddress, final byte command,
			byte[] writeData, byte[] replyData, int length)
			throws ResourceException {
		// Sends the request, waits 50 ms, then reads the reply with command byte 0 from the next
		// bus address, e.g. 0x6E becomes 0x6F; byte arithmetic wraps, so 0x7F becomes -128.
		ddcWrite(i2cBusAddress, command, writeData);
		ThreadHelper.uninterruptableSleep(50);
		ddcRead((byte) (i2cBusAddress + 1), (byte) 0, replyData, length);
	}

	@Override
	protected final void ddcWrite(byte i2cBusAddress, byte writeCommand,
			byte[] data) throws ResourceException {
		// Prefixes the command, so a 2-byte payload goes out as 3 bytes; the empty read buffer
		// makes the transfer write-only.
		final byte[] writeData = new byte[data.length + 1];
		writeData[0] = writeCommand;
		System.arraycopy(data, 0, writeData, 1, data.length);
		readWrite(i2cBusAddress, writeData, new byte[0]);
	}

	@Override
	protected final void doApplySetting(CommSetting setting)
			throws ResourceException {
		// Rejects settings of other types before the cast, then switches the handle before the
		// superclass applies the rest.
		Verify.notNull("setting", setting);
		Verify.instanceOf("setting", setting,
				I2cInterfaceDdcWindowsSetting.class);
		final I2cInterfaceDdcWindowsSetting pciUniversalDdcWindowsSetting = (I2cInterfaceDdcWindowsSetting) setting;
		final Integer deviceHandle = pciUniversalDdcWindowsSetting
				.getDevice();
		Verify.notNull("device", deviceHandle);
		setHandle(deviceHandle);
		super.doApplySetting(setting);
	}

	@Override
	protected final void doClose() throws ResourceException {
		// Clearing the cache here makes the next doOpen enumerate the interfaces again.
		settingsList = null;
		PciFunctions.close();
	}

	@Override
	protected final void doOpen() throws ResourceException {
		// The native layer is opened before enumeration because building the list performs EDID
		// transfers.
		PciFunctions.open();
		getSettingsList();
	}

	private final void readWrite(final byte address, final byte[] writeData,
			final byte[] readData) throws ResourceException {
		// Every transfer goes to the handle taken from the current setting.
		PciFunctionsWindows.getWindowsInstance().i2cInterfaceReadWrite(
				getHandle(), address, writeData, readData, 0L);
	}

}

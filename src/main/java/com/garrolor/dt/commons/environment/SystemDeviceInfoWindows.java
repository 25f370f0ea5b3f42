/*
 * Collects display and graphics-board details on Windows. It enumerates display devices through
 * SetupFunctionsWindows, reads each monitor's EDID block from the registry, and turns each
 * attached, non-mirroring top-level device into an item. Each item then gets graphics-board
 * details from the display-class device set entry that matches its device key, and a monitor type.
 * The two EDID methods walk the children of every \\.\DISPLAYn name; one keeps one display number
 * per distinct EDID, the other lists every EDID found. Device info sets and registry keys opened
 * here are released in finally blocks.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.RegistryFunctionsWindows.RegistryEntry;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.DeviceRegistryProperty;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.DisplayDevice;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.DisplayDevice.StateFlags;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.Guid;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.KeyType;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.SpDeviceInfoData;
import com.garrolor.dt.commons.logging.LogHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SystemDeviceInfoWindows extends OperatingSystemDeviceInfo {

	/**
	 * Pairs the display number a child device was found under with that device's raw state flags,
	 * so that duplicate EDIDs can be ranked by those flags.
	 */
	private static class OperatingSystemEdidHelper {

		private final DisplayNumber displayNumber;
		private final long displayStateFlags;

		protected OperatingSystemEdidHelper(DisplayNumber displayNumber, long displayStateFlags) {
			this.displayNumber = displayNumber;
			this.displayStateFlags = displayStateFlags;
		}

		public final DisplayNumber getDisplayNumber() {
			return this.displayNumber;
		}

		/**
		 * True when the ATTACHED_TO_DESKTOP bit is set in the stored flags, whatever the other
		 * bits are.
		 */
		public boolean isAttachedToDesktop() {
			if ((getDisplayStateFlags() & StateFlags.DISPLAY_DEVICE_ATTACHED_TO_DESKTOP.getValue()) != 0L) {
				return true;
			}
			return false;
		}

		public boolean isMultiDriver() {
			if ((getDisplayStateFlags() & StateFlags.DISPLAY_DEVICE_MULTI_DRIVER.getValue()) != 0L) {
				return true;
			}
			return false;
		}

		private long getDisplayStateFlags() {
			return this.displayStateFlags;
		}

	}

	protected SystemDeviceInfoWindows() {
	}

	/**
	 * Duplicate EDIDs are detected through EDIData equality. Ranking: attached plus multi-driver
	 * beats everything, attached beats not attached, and ties keep the entry seen first. For
	 * example, if an unattached entry is stored first and an attached, single-driver one arrives
	 * second, neither is attached plus multi-driver and the stored one is not attached, so the new
	 * one replaces it.
	 */
	@Override
	public Map<EDIData, DisplayNumber> getOperatingSystemEdid() {
		Map<EDIData, OperatingSystemEdidHelper> helperMap = new HashMap<EDIData, OperatingSystemEdidHelper>();
		for (DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {
			// For display number 2 this yields the name \\.\DISPLAY2.
			String displayName = String.format("\\\\.\\DISPLAY%d", displayNumber.getValue());
			List<DisplayDevice> enumeratedDisplayDevices = new ArrayList<DisplayDevice>();
			try {
				// The loop has no exit condition of its own. It ends only when enumDisplayDevices
				// throws, and the catch below treats that as the end of the list. Mirroring
				// drivers are skipped.
				for (int deviceNum = 0;; deviceNum++) {
					DisplayDevice displayDevice = SetupFunctionsWindows.enumDisplayDevices(displayName, deviceNum);
					if ((displayDevice.getStateFlags() & StateFlags.DISPLAY_DEVICE_MIRRORING_DRIVER.getValue()) == 0L) {
						enumeratedDisplayDevices.add(displayDevice);
					}
				}
			} catch (SetupFunctionsException e) {
				// enumeration ends when no further device exists
			}
			for (DisplayDevice displayDevice : enumeratedDisplayDevices) {
				EDIData ediData = collectSystemEdidInfo(displayDevice);
				if (ediData == null) {
					continue;
				}
				// The EDIData is tagged with the child device's own display number, while the
				// helper stores the outer display number that the result map returns.
				ediData.setDisplayNumber(displayDevice.getDisplayNumber());
				ediData.setStateFlags(displayDevice.getStateFlags());
				OperatingSystemEdidHelper edidHelper = new OperatingSystemEdidHelper(displayNumber,
						displayDevice.getStateFlags());
				if (helperMap.containsKey(ediData) == true) {
					OperatingSystemEdidHelper mappedEdidHelper = helperMap.get(ediData);
					if (mappedEdidHelper.isAttachedToDesktop() == true && mappedEdidHelper.isMultiDriver() == true) {
						continue;
					}
					if (edidHelper.isAttachedToDesktop() == true && edidHelper.isMultiDriver() == true) {
						// Removing before putting makes the new ediData, with its own display
						// number and flags, the stored key; a plain put on an equal key would keep
						// the old key object.
						helperMap.remove(ediData);
						helperMap.put(ediData, edidHelper);
						continue;
					}
					if (mappedEdidHelper.isAttachedToDesktop() == true) {
						continue;
					}
					if (edidHelper.isAttachedToDesktop() == true) {
						helperMap.remove(ediData);
						helperMap.put(ediData, edidHelper);
					}
				} else {
					helperMap.put(ediData, edidHelper);
				}
			}
		}
		// Only the chosen display number for each EDID survives; the helper flags are dropped.
		Map<EDIData, DisplayNumber> resultMap = new HashMap<EDIData, DisplayNumber>(helperMap.size());
		for (Entry<EDIData, OperatingSystemEdidHelper> entry : helperMap.entrySet()) {
			resultMap.put(entry.getKey(), entry.getValue().getDisplayNumber());
		}
		return resultMap;
	}

	/**
	 * Walks top-level display devices by index until findDisplayDevice returns null. Board details
	 * are filled before the EDID and monitor type, and getMonitorType enumerates the children of
	 * the item's display name.
	 */
	@Override
	protected final Collection<OperatingSystemDeviceInfoItem> createDeviceInfoItems() {
		Collection<OperatingSystemDeviceInfoItem> collection = new LinkedList<OperatingSystemDeviceInfoItem>();
		for (int displayDeviceNum = 0;; displayDeviceNum++) {
			DisplayDevice displayDevice = findDisplayDevice(displayDeviceNum);
			if (displayDevice == null) {
				break;
			}
			if (displayDevice.isAttached() == true && isDisplayDeviceInteresting(displayDevice) == true) {
				OperatingSystemDeviceInfoItem item = new OperatingSystemDeviceInfoItem(
						displayDevice.getDisplayNumber(), displayDevice.getDeviceName(),
						displayDevice.getDeviceString(), displayDevice.getDeviceKey());
				collectGraphicBoardInfos(item);
				item.setEdid(collectSystemEdidInfo(displayDevice));
				item.setMonitorType(getMonitorType(item));
				collection.add(item);
			}
		}
		return collection;
	}

	/**
	 * Returns the text between the first '{' and the first '}', or an empty string when the key is
	 * null or either brace is missing (indexOf -1 plus 1 gives 0). For example,
	 * "...\Video\{ABC}\0000" gives "ABC".
	 */
	protected final String getVideoIdFromDeviceKey(String deviceKey) {
		String videoID = "";
		if (deviceKey != null) {
			int beginIndex = deviceKey.indexOf("{") + 1;
			int endIndex = deviceKey.indexOf("}");
			if (beginIndex > 0 && endIndex > 0) {
				videoID = deviceKey.substring(beginIndex, endIndex);
			}
		}

		return videoID;
	}

	/**
	 * Returns the last four characters, for example "0000" from "...\0000". The beginIndex check
	 * requires a key longer than four characters, so a key of four or fewer characters gives an
	 * empty string.
	 */
	protected final String getDeviceIndexFromDeviceKey(String deviceKey) {
		String deviceIndex = "";
		if (deviceKey != null) {
			int beginIndex = deviceKey.length() - 4;
			int endIndex = deviceKey.length();
			if (beginIndex > 0 && endIndex > 0) {
				deviceIndex = deviceKey.substring(beginIndex, endIndex);
			}
		}
		return deviceIndex;
	}

	/**
	 * Only mirroring drivers are rejected; every other flag combination counts.
	 */
	protected final boolean isDisplayDeviceInteresting(DisplayDevice displayDevice) {
		if ((displayDevice.getStateFlags() & StateFlags.DISPLAY_DEVICE_MIRRORING_DRIVER.getValue()) != 0L) {
			return false;
		}

		return true;
	}

	/**
	 * The display-class device set is destroyed in finally, even on the early return when no board
	 * matches. A SetupFunctionsException from any property read is logged, and setters that
	 * already ran keep their values.
	 */
	private void collectGraphicBoardInfos(OperatingSystemDeviceInfoItem item) {
		try {
			int deviceInfoSet = SetupFunctionsWindows.setupDiGetClassDevs(Guid.DisplayGUID);
			try {
				SpDeviceInfoData spDeviceInfoData = findMatchingGraphicBoard(deviceInfoSet, item);
				if (spDeviceInfoData == null) {
					return;
				}
				item.getGraphicboardInfo().setGraphicBoardManufacturerID(
						getGraphicBoardManufacturer(deviceInfoSet, spDeviceInfoData));
				item.getGraphicboardInfo().setGraphicBoardDriverName(
						getGraphicBoardDriverName(deviceInfoSet, spDeviceInfoData));
				item.getGraphicboardInfo().setGraphicBoardDriverVersion(
						getGraphicBoardDriverVersion(deviceInfoSet, spDeviceInfoData));
				item.getGraphicboardInfo().setGraphicBoardPhysicalDeviceObjectName(
						getGraphicBoardPhysicalDeviceObjectName(deviceInfoSet, spDeviceInfoData));
			} finally {
				SetupFunctionsWindows.setupDiDestroyDeviceInfoList(deviceInfoSet);
			}
		} catch (SetupFunctionsException e) {
			LogHelper.warn(this, "getGraphicBoardInfos failed with error: %s", e.getMessage());
		}
	}

	/**
	 * Requires a device ID containing '{'. The registry lookup under the monitor class uses the ID
	 * from that brace onward. The first binary entry named exactly "EDID" supplies its first 128
	 * bytes. No match, or a SetupFunctionsException, gives null.
	 */
	private EDIData collectSystemEdidInfo(DisplayDevice displayDevice) {
		try {
			if (displayDevice.getDeviceID().contains("{")) {
				String deviceID = displayDevice.getDeviceID().substring(displayDevice.getDeviceID().indexOf('{'));
				Collection<RegistryEntry> registryList = RegistryFunctionsWindows.readRegistryEntrys(
						SetupFunctionsWindows.Guid.MonitorGUID, deviceID);
				for (RegistryEntry entry : registryList) {
					if (entry.hasBinaryData() && entry.getEntryName().compareTo("EDID") == 0) {
						final byte[] data = new byte[128];

						System.arraycopy(entry.getBinaryValue(), 0, data, 0, data.length);

						return new EDIData(data);
					}
				}
			}
		} catch (SetupFunctionsException e) {
			LogHelper.warn(this, "getSystemEdidInfo failed with error: %s", e.getMessage());
		}
		return null;
	}

	/**
	 * Turns the enumeration exception into null, which createDeviceInfoItems uses as its end
	 * marker.
	 */
	private DisplayDevice findDisplayDevice(int displayDeviceNum) {
		try {
			return SetupFunctionsWindows.enumDisplayDevices(displayDeviceNum);
		} catch (SetupFunctionsException e) {
			return null;
		}
	}

	/**
	 * Scans the set's members until setupDiEnumDeviceInfo returns null. Members without a
	 * description, a hardware ID or location information are skipped. A member is returned only
	 * when its trimmed description equals the item's board description, ignoring case, and one of
	 * its registry instances has the same PCI slot digit and a VideoID equal to the video ID in
	 * the item's device key.
	 */
	private SpDeviceInfoData findMatchingGraphicBoard(int deviceInfoSet, OperatingSystemDeviceInfoItem item)
			throws SetupFunctionsException {
		String deviceKeyLast = null;
		int sameDeviceCount = 0;
		for (long memberIndex = 0; memberIndex < Long.MAX_VALUE; memberIndex++) {
			SpDeviceInfoData spDeviceInfoData = SetupFunctionsWindows.setupDiEnumDeviceInfo(deviceInfoSet, memberIndex);
			if (spDeviceInfoData == null) {
				return null;
			}
			String descriptionRegistry = SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(deviceInfoSet,
					spDeviceInfoData, DeviceRegistryProperty.DEVICEDESC);
			if (descriptionRegistry == null) {
				continue;
			}

			String hardwareId = SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(deviceInfoSet, spDeviceInfoData,
					DeviceRegistryProperty.HARDWAREID);
			if (hardwareId == null) {
				continue;
			}

			String locationInfo = SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(deviceInfoSet,
					spDeviceInfoData, DeviceRegistryProperty.LOCATION_INFORMATION);
			if (locationInfo == null) {
				continue;
			}

			// The slot is the first digit in the location text. For "PCI bus 1, device 0" the
			// match starts at index 8, firstDigitLocation becomes 9, and the slot is "1". With no
			// digit the slot is empty.
			Matcher matcher = Pattern.compile("\\d").matcher(locationInfo);
			int firstDigitLocation = 0;
			if (matcher.find() == true) {
				firstDigitLocation = matcher.start() + 1;
			}
			String pciSlotOfMemberIndex = firstDigitLocation > 0
					? locationInfo.substring(firstDigitLocation - 1, firstDigitLocation) : "";

			// Each subkey under Enum\<hardwareId> is one device instance, holding
			// LocationInformation and, under Device Parameters, a VideoID value.
			String regKey = "SYSTEM\\CurrentControlSet\\Enum\\" + hardwareId;
			List<String> subKeys = RegistryAccess.enumSubKeysOfRegistry(regKey);
			if (deviceKeyLast != null && !getVideoIdFromDeviceKey(item.getDeviceKey()).equals(
					getVideoIdFromDeviceKey(deviceKeyLast))) {
				sameDeviceCount++;
			}

			int keyIndex = sameDeviceCount;
			if (keyIndex > subKeys.size() - 1) {
				keyIndex = subKeys.size() - 1;
			} else {
				keyIndex = subKeys.size() - sameDeviceCount - 1;
			}

			deviceKeyLast = item.getDeviceKey();

			boolean isMatchedDeviceKey = false;
			for (int i = 0; i < subKeys.size(); i++) {
				if (subKeys != null && subKeys.size() > 0) {
					String fullRegKey = regKey + "\\" + subKeys.get(i) + "\\" + "Device Parameters";
					String videoID = RegistryAccess.getRegistrySzValue(fullRegKey, "VideoID");

					fullRegKey = regKey + "\\" + subKeys.get(i);
					String locationInformation = RegistryAccess.getRegistrySzValue(fullRegKey,
							"LocationInformation");
					// The slot digit is the character after '(' when present, for example "3" from
					// "(3,0,0)". Otherwise it is the first digit anywhere in the text.
					int indexOfPciSlot = locationInformation.indexOf("(");
					if (indexOfPciSlot < 0) {
						for (int index = 0; index < locationInformation.length(); index++) {
							if (Character.isDigit(locationInformation.charAt(index))) {
								indexOfPciSlot = index;
								break;
							}
						}
					} else {
						indexOfPciSlot++;
					}

					// Get pci slot number from locationInformation
					String pciSlotReg = null;
					// The bound excludes the last character, so a slot found there leaves
					// pciSlotReg null and the instance cannot match.
					if (indexOfPciSlot >= 0 && indexOfPciSlot < (locationInformation.length() - 1)) {
						pciSlotReg = locationInformation.substring(indexOfPciSlot, indexOfPciSlot + 1);
					}

					if (videoID != null && pciSlotReg != null && pciSlotReg.equals(pciSlotOfMemberIndex) == true) {
						// strip the enclosing braces to compare with the video id of the device key
						String originalVideoID = videoID.substring(1, videoID.length() - 1);

						List<Long> memberIndexes = new ArrayList<Long>();
						memberIndexes.add(memberIndex);
						if (originalVideoID.equals(getVideoIdFromDeviceKey(item.getDeviceKey()))) {
							isMatchedDeviceKey = true;
						}
					}
				}
			}

			// Both conditions must hold. A VideoID match under a different description, or the
			// reverse, moves on to the next member.
			if (item.getGraphicboardInfo().getGraphicBoardDescription()
					.compareToIgnoreCase(descriptionRegistry.trim()) == 0) {
				if (isMatchedDeviceKey) {
					return spDeviceInfoData;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the SERVICE registry property of the matched board.
	 */
	private String getGraphicBoardDriverName(int deviceInfoSet, SpDeviceInfoData spDeviceInfoData)
			throws SetupFunctionsException {
		return SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(deviceInfoSet, spDeviceInfoData,
				DeviceRegistryProperty.SERVICE);
	}

	private String getGraphicBoardDriverVersion(int deviceInfoSet, SpDeviceInfoData spDeviceInfoData)
			throws SetupFunctionsException {
		// The driver key is closed in finally, even when reading DriverVersion throws.
		int key = SetupFunctionsWindows.setupDiOpenDevRegKey(deviceInfoSet, spDeviceInfoData, KeyType.DIREG_DRV);
		try {
			return SetupFunctionsWindows.regQueryValueEx(key, "DriverVersion");
		} finally {
			SetupFunctionsWindows.regCloseKey(key);
		}
	}

	/**
	 * Returns the MFG registry property of the matched board.
	 */
	private String getGraphicBoardManufacturer(int deviceInfoSet, SpDeviceInfoData spDeviceInfoData)
			throws SetupFunctionsException {
		return SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(deviceInfoSet, spDeviceInfoData,
				DeviceRegistryProperty.MFG);
	}

	/**
	 * Returns the PHYSICAL_DEVICE_OBJECT_NAME registry property of the matched board.
	 */
	private String getGraphicBoardPhysicalDeviceObjectName(int deviceInfoSet, SpDeviceInfoData spDeviceInfoData)
			throws SetupFunctionsException {
		return SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(deviceInfoSet, spDeviceInfoData,
				DeviceRegistryProperty.PHYSICAL_DEVICE_OBJECT_NAME);
	}

	/**
	 * Returns the device string of the first child of the item's display name whose flags include
	 * ATTACHED_TO_DESKTOP. Running past the last child throws, which is logged and gives null.
	 */
	private String getMonitorType(OperatingSystemDeviceInfoItem item) {
		StateFlags stateFlag = StateFlags.DISPLAY_DEVICE_ATTACHED_TO_DESKTOP;

		for (int deviceNum = 0;; deviceNum++) {
			try {
				DisplayDevice displayDevice = SetupFunctionsWindows.enumDisplayDevices(item.getDisplayName(),
						deviceNum);

				if ((displayDevice.getStateFlags() & stateFlag.getValue()) == stateFlag.getValue()) {
					return displayDevice.getDeviceString();
				}
			} catch (SetupFunctionsException e) {
				LogHelper.info(this, "Could not find display device information for " + item.getDisplayName());
				return null;
			}
		}
	}

	/**
	 * Uses the same per-display enumeration as getOperatingSystemEdid but does not remove
	 * duplicates, so one monitor can appear several times. Each entry carries the outer display
	 * number and that display's rectangle.
	 */
	@Override
	public List<EDIData> getOperatingSystemEdidList() {
		List<EDIData> resultList = new ArrayList<EDIData>();
		for (DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {
			String displayName = String.format("\\\\.\\DISPLAY%d", displayNumber.getValue());
			List<DisplayDevice> enumeratedDisplayDevices = new ArrayList<DisplayDevice>();
			try {
				for (int deviceNum = 0;; deviceNum++) {
					DisplayDevice displayDevice = SetupFunctionsWindows.enumDisplayDevices(displayName, deviceNum);
					if ((displayDevice.getStateFlags() & StateFlags.DISPLAY_DEVICE_MIRRORING_DRIVER.getValue()) == 0L) {
						enumeratedDisplayDevices.add(displayDevice);
					}
				}
			} catch (SetupFunctionsException e) {
				// enumeration ends when no further device exists
			}
			for (DisplayDevice displayDevice : enumeratedDisplayDevices) {
				EDIData ediData = collectSystemEdidInfo(displayDevice);
				if (ediData == null) {
					continue;
				}
				ediData.setRectangle(PlatformFunctions.getRectangleForDisplayNumber(displayNumber));
				ediData.setDisplayNumber(displayNumber);
				ediData.setStateFlags(displayDevice.getStateFlags());
				resultList.add(ediData);
			}
		}
		return resultList;
	}

}

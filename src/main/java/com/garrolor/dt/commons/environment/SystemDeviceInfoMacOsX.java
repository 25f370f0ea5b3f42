/*
 * Collects display and graphics-board details on macOS by reading IOKit registry properties
 * through native methods. createDeviceInfoItems walks every display number from PlatformFunctions
 * and builds one item per display. Each item gets its display name, graphics-board fields and EDID
 * from registry lookups keyed by a catalog and property key pair. A ResourceException from a
 * lookup becomes an empty string, or null for the EDID, so one missing property does not abort the
 * item. getOperatingSystemEdidList takes EDID bytes from PlatformFunctions instead, and skips
 * displays in a mirror setting.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SystemDeviceInfoMacOsX extends OperatingSystemDeviceInfo {

	static {
		// The native library has to be loaded before any jni method runs, so it is loaded in the
		// static initializer on first use of the class.
		JNILoader.loadLibrary(SystemDeviceInfoMacOsX.class);
	}

	/**
	 * some IOKit Registry Entries
	 */
	private enum IOKitRegistryEntry {
		DISPLAY_NAME("IOGraphicsDevice", "name"), 
		DISPLAY_EDID("IOGraphicsDevice", "IODisplayEDID"),

		GRAPHICS_DRIVER_VERSION("IOPlatformDevice", "ndrv_version"),
		GRAPHICS_DRIVER_NAME("IOPlatformDevice", "name"),

		GRAPHICS_DEVICE_NAME("IOPCIDevice", "name"),
		GRAPHICS_DEVICE_VENDORID("IOPCIDevice", "ATY,VendorID"),
		GRAPHICS_DEVICE_REVISION("IOPCIDevice", "ATY,RevID"),
		GRAPHICS_DEVICE_DEVICEID("IOPCIDevice", "ATY,DeviceID"),
		GRAPHICS_DEVICE_CARD("IOPCIDevice", "ATY,Card#"),
		GRAPHICS_DEVICE_MODEL("IOPCIDevice", "model");

		private final String catalog;
		private final String key;

		IOKitRegistryEntry(String catalog, String key) {
			this.catalog = catalog;
			this.key = key;
		}

		public String getCatalog() {
			return catalog;
		}

		public String getKey() {
			return key;
		}
	}

	protected SystemDeviceInfoMacOsX() {
	}

	@Override
	public Map<EDIData, DisplayNumber> getOperatingSystemEdid() {
		// No display-to-EDID mapping is built here; each call returns a new, empty map.
		return new HashMap<EDIData, DisplayNumber>();
	}

	@Override
	protected final Collection<OperatingSystemDeviceInfoItem> createDeviceInfoItems() {
		final Collection<OperatingSystemDeviceInfoItem> collection = new LinkedList<OperatingSystemDeviceInfoItem>();

		// Items keep the order in which PlatformFunctions reports the display numbers.
		for (final DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {
			collection.add(createDeviceItem(displayNumber));
		}
		return collection;
	}

	private OperatingSystemDeviceInfoItem createDeviceItem(final DisplayNumber displayNumber) {
		// The name, graphics-board fields and EDID are read one after another for the same display
		// number. A failed read leaves "" or null in that field, and the item is still returned.
		final String displayName = readString(displayNumber, IOKitRegistryEntry.DISPLAY_NAME);

		final OperatingSystemDeviceInfoItem item = new OperatingSystemDeviceInfoItem(displayNumber, displayName, null, null);
		adaptGraphicboardInfo(displayNumber, item.getGraphicboardInfo());
		item.setEdid(readEDID(displayNumber));

		return item;
	}

	private void adaptGraphicboardInfo(final DisplayNumber displayNumber, final GraphicboardInfo graphicboardInfo) {
		// The vendor ID is stored as a decimal string, while the other three fields are raw
		// property bytes turned into text.
		graphicboardInfo.setGraphicBoardDescription(readBytesAsString(displayNumber, IOKitRegistryEntry.GRAPHICS_DEVICE_MODEL));
		graphicboardInfo.setGraphicBoardDriverName(readBytesAsString(displayNumber, IOKitRegistryEntry.GRAPHICS_DRIVER_NAME));
		graphicboardInfo.setGraphicBoardDriverVersion(readBytesAsString(displayNumber, IOKitRegistryEntry.GRAPHICS_DRIVER_VERSION));
		graphicboardInfo.setGraphicBoardManufacturerID(readBytesAsInt(displayNumber, IOKitRegistryEntry.GRAPHICS_DEVICE_VENDORID));
	}

	private EDIData readEDID(final DisplayNumber displayNumber) {
		try {
			// The EDID bytes are wrapped unchanged; on a ResourceException the item receives a
			// null EDID.
			return new EDIData(jniReadByteArray(displayNumber.getValue().intValue(), IOKitRegistryEntry.DISPLAY_EDID.getCatalog(),
					IOKitRegistryEntry.DISPLAY_EDID.getKey()));
		} catch (final ResourceException e) {
			return null;
		}
	}

	private String readString(final DisplayNumber displayNumber, final IOKitRegistryEntry entry) {
		try {
			return jniReadString(displayNumber.getValue().intValue(), entry.getCatalog(), entry.getKey());
		} catch (final ResourceException e) {
			return "";
		}
	}

	private String readBytesAsString(final DisplayNumber displayNumber, final IOKitRegistryEntry entry) {
		try {
			final byte[] readByteArray = jniReadByteArray(displayNumber.getValue().intValue(), entry.getCatalog(), entry.getKey());
			// A trailing zero byte is dropped, so the bytes 'A', 'B', 0 give "AB" rather than a
			// string ending in a NUL character.
			if (readByteArray[readByteArray.length - 1] == 0) {
				return new String(readByteArray, 0, readByteArray.length - 1);
			} else {
				return new String(readByteArray, 0, readByteArray.length);
			}
		} catch (final ResourceException e) {
			return "";
		}
	}

	private String readBytesAsInt(final DisplayNumber displayNumber, final IOKitRegistryEntry entry) {
		try {
			final byte[] readByteArray = jniReadByteArray(displayNumber.getValue().intValue(), entry.getCatalog(), entry.getKey());
			// The first two bytes are read as a little-endian unsigned 16-bit value, so the bytes
			// 0x02, 0x10 give 0x1002, which is 4098. Masking with 0xff stops negative bytes from
			// sign-extending.
			final int value = (((int) readByteArray[1] & 0x00ff) << 8) + ((int) readByteArray[0] & 0x00ff);
			return Integer.toString(value);
		} catch (final ResourceException e) {
			return "";
		}
	}

	private native byte[] jniReadByteArray(int displayNumber, String catalog, String key) throws ResourceException;

	private native String jniReadString(int displayNumber, String catalog, String key) throws ResourceException;

	private native int jniReadInt(int displayNumber, String catalog, String key) throws ResourceException;

	@Override
	public List<EDIData> getOperatingSystemEdidList() {
		final List<EDIData> resultList = new ArrayList<EDIData>();

		for (final DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {

			// Only displays that are not in a mirror setting contribute an entry.
			if (!PlatformFunctions.isMirrorSetting(displayNumber)) {
				final byte[] data = PlatformFunctions.getEDIDData(displayNumber);

				final EDIData edid = new EDIData(data);
				if (edid != null) {
					// The rectangle and display number are attached so that callers can match each
					// EDID back to its screen.
					edid.setRectangle(PlatformFunctions.getRectangleForDisplayNumber(displayNumber));
					edid.setDisplayNumber(displayNumber);
					resultList.add(edid);
				}

			}
		}

		return resultList;
	}
}

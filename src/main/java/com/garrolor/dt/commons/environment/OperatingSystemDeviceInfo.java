package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class to access internal operating system device information.
 * 
 */
public abstract class OperatingSystemDeviceInfo {
	/**
	 * Class to store device information.
	 */
	public static class OperatingSystemDeviceInfoItem {
		/**
		 * displayNumber and graphicboardInfo are fixed at construction, and displayNumber is the
		 * key of the cache map. The other four fields can be replaced through the setters after
		 * the item is created.
		 */
		private String displayName;
		private String deviceKey;
		private final DisplayNumber displayNumber;
		private EDIData edid;
		private final GraphicboardInfo graphicboardInfo;
		private String monitorType;

		/**
		 * Constructor.
		 * 
		 * @param displayNumber
		 *            display number
		 * @param displayName
		 *            display name
		 * @param graphicboardDescription
		 *            description of graphic board
		 * @param deviceKey
		 *            device key
		 */
		OperatingSystemDeviceInfoItem(final DisplayNumber displayNumber,
				final String displayName, final String graphicboardDescription,
				final String deviceKey) {
			// The constructor is package-private, so items can only be created inside this
			// package.
			this.displayNumber = displayNumber;
			this.displayName = displayName;
			this.graphicboardInfo = new GraphicboardInfo(graphicboardDescription);
			this.deviceKey = deviceKey;
		}

		/**
		 * Returns the display name, e.g. "\\\\.\\DISPLAY1".
		 * 
		 * @return display name
		 */
		public final String getDisplayName() {
			// Unlike the other getters, this one passes the value through Verify.notNull before
			// returning it.
			Verify.notNull("displayName", this.displayName);
			return this.displayName;
		}

		/**
		 * Returns the device key, e.g.
		 * "\\Registry\\Machine\\System\\CurrentControlSet\\Control\\Video\\{E4E9DD27-3378-4081-A0C3-8584FF5A2CBB}\\0001"
		 * .
		 * 
		 * @return device key
		 */
		public final String getDeviceKey() {
			return this.deviceKey;
		}

		/**
		 * Returns the display number, found in the display name, e.g. 1.
		 * 
		 * @return display number
		 */
		public final DisplayNumber getDisplayNumber() {
			return this.displayNumber;
		}

		/**
		 * Returns the EDID object.
		 * 
		 * @return EDID data
		 */
		public final EDIData getEdid() {
			return this.edid;
		}

		/**
		 * Returns information about the graphic board corresponding to this
		 * display.
		 * 
		 * @return info about graphics board
		 */
		public final GraphicboardInfo getGraphicboardInfo() {
			return this.graphicboardInfo;
		}

		/**
		 * Returns the monitor type, e.g. "Generic Non-PnP Monitor".
		 * 
		 * @return monitor type
		 */
		public final String getMonitorType() {
			return this.monitorType;
		}

		public final void setDeviceKey(final String deviceKey) {
			this.deviceKey = deviceKey;
		}

		public final void setDisplayName(final String displayName) {
			this.displayName = displayName;
		}

		public final void setEdid(final EDIData edid) {
			this.edid = edid;
		}

		public final void setMonitorType(final String monitorType) {
			this.monitorType = monitorType;
		}

		@Override
		public final String toString() {
			String retBuf = "OperatingSystemDeviceInfoItem:\n   " +
					"displayNumber: " + this.displayNumber + "\n   " +
					"displayName: " + this.displayName + "\n   " +
					"monitorType: " + this.monitorType;

			// edid stays null until setEdid is called. Both branches emit the same four monitor
			// lines, so the output keeps one layout.
			if (getEdid() != null) {
				retBuf += "\n   " +
						"monitorName: " + getEdid().getMonitorName() + "\n   " +
						"monitorSerialNumber: " + getEdid().getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER) + "\n   " +
						"monitorWeekOfManufacture: " + getEdid().getProductionWeek() + "\n   " +
						"monitorYearOfManufacture: " + getEdid().getProductionYear();
			}
			else {
				retBuf += "\n   " +
						"monitorName: n.a.\n   " +
						"monitorSerialNumber: n.a.\n   " +
						"monitorWeekOfManufacture: n.a.\n   " +
						"monitorYearOfManufacture: n.a.";
			}

			retBuf += "\n   " +
					"graphicBoardDescription: " + getGraphicboardInfo().getGraphicBoardDescription() + "\n   " +
					"graphicBoardManufacturerID: " + getGraphicboardInfo().getGraphicBoardManufacturerID() + "\n   " +
					"graphicBoardDriverName: " + getGraphicboardInfo().getGraphicBoardDriverName() + "\n   " +
					"graphicBoardDriverVersion: " + getGraphicboardInfo().getGraphicBoardDriverVersion() + "\n   " +
					"graphicBoardPhysicalDeviceObjectName: " + getGraphicboardInfo().getGraphicBoardPhysicalDeviceObjectName();

			return retBuf;
		}
	}

	/**
	 * Returns an instance of OperatingSystemDeviceInfo.
	 * 
	 * @return instance of OperatingSystemDeviceInfo
	 */
	public static OperatingSystemDeviceInfo getInstance() {
		// Each call builds a new instance with its own lazily filled cache. Nothing is shared
		// between instances.
		final OSType type = OSType.detect();
		switch (type) {
		case WINDOWS:
			return new SystemDeviceInfoWindows();
		case LINUX:
			return new SystemDeviceInfoLinux();
		case MACOSX:
			return new SystemDeviceInfoMacOsX();
		default:
			// Any OS other than the three handled above ends here, so callers get an exception
			// rather than null.
			throw new UnsupportedOSTypeException(type);
		}
	}

	/**
	 * Filled on first access and never rebuilt. Displays added or removed later are not reflected
	 * in this instance.
	 */
	private Map<DisplayNumber, OperatingSystemDeviceInfoItem> deviceInfoItems;

	/**
	 * Returns an OperatingSystemDeviceInfoItem object for specified display.
	 * 
	 * @param displayNumber
	 *            number of display to get OS-specific device infos
	 * @return an OperatingSystemDeviceInfoItem object for specified display
	 */
	public final OperatingSystemDeviceInfoItem getInfoItem(
			final DisplayNumber displayNumber) {
		// Returns null when no item has the given display number.
		return getDeviceInfoItems().get(displayNumber);
	}

	/**
	 * Returns a collection of OperatingSystemDeviceInfoItem.
	 * 
	 * @return a collection of OperatingSystemDeviceInfoItem
	 */
	public final Collection<OperatingSystemDeviceInfoItem> getInfoItems() {
		// This is a view of the cache map's values, in the order the platform subclass produced
		// the items.
		return getDeviceInfoItems().values();
	}

	public abstract Map<EDIData, DisplayNumber> getOperatingSystemEdid();

	/**
	 * Reads the system EDID data int a list
	 * 
	 * @return List of EDIData
	 */
	public abstract List<EDIData> getOperatingSystemEdidList();

	/**
	 * Retrieves and creates system specific device information items.
	 * 
	 * @return device info items as a collection of OperatingSystemDeviceInfoItem
	 */
	protected abstract Collection<OperatingSystemDeviceInfoItem> createDeviceInfoItems();

	/**
	 * Retrieves and creates system specific map of device information items to
	 * be stored in <code>this.deviceInfoItems</code>.
	 * 
	 * @return map of device info items
	 */
	private Map<DisplayNumber, OperatingSystemDeviceInfoItem> createDeviceInfoItemMap() {
		// LinkedHashMap keeps the items in creation order. If two items share a display number,
		// the later item replaces the earlier one but keeps the earlier one's position.
		final Map<DisplayNumber, OperatingSystemDeviceInfoItem> deviceInformationItems =
				new LinkedHashMap<DisplayNumber, OperatingSystemDeviceInfoItem>();

		for (final OperatingSystemDeviceInfoItem item : createDeviceInfoItems()) {
			deviceInformationItems.put(item.getDisplayNumber(), item);
		}

		return deviceInformationItems;
	}

	/**
	 * @return all device infos
	 */
	private Map<DisplayNumber, OperatingSystemDeviceInfoItem> getDeviceInfoItems() {
		if (this.deviceInfoItems == null) {
			this.deviceInfoItems = this.createDeviceInfoItemMap();
		}

		return this.deviceInfoItems;
	}
}

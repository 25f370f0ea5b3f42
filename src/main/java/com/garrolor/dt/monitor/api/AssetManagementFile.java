package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.properties.DTProperties;
import com.garrolor.dt.commons.properties.PropertyKey;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.monitor.offline.OfflineMonitor;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * A class for generating an Asset Management file.
 */
public class AssetManagementFile {

	/** The {@link FileWriter} instance. */
	private FileWriter fileWriter;

	/**
	 * Constructor for creating an {@link AssetManagementFile}.
	 */
	protected AssetManagementFile() {
	}

	/**
	 * Writes an asset management file for a list of {@link Monitor} instances.
	 * 
	 * @param monitorList
	 *          the {@link Monitor}s for which an asset management file will be
	 *          written.
	 */
	public static void writeFile(final List<Monitor> monitorList) {
		// Only Windows gets a file. On any other OS type an info line is logged and nothing is
		// written or created.
		final OSType osType = OSType.detect();
		switch (osType) {
		case WINDOWS:
			new AssetManagementFile().writeAssetManagementFile(monitorList);
			break;
		default:
			LogHelper.info(AssetManagementFile.class, new StringBuilder("not supported for OSType ").append(osType).toString());
			break;
		}
	}

	/**
	 * Returns the first monitor whose screen index is set, currently available and has the given
	 * display number. Returns null when none matches; the caller then writes the values taken from
	 * the system alone.
	 */
	private Monitor findMonitor(final List<Monitor> monitorList, final DisplayNumber displayNumber) {
		Monitor foundMonitor = null;
		for (Monitor monitor : monitorList) {
			final ScreenIndex screenIndex = monitor.getDeviceSetting().getScreenIndex();
			if (screenIndex != null && PlatformFunctions.isScreenIndexAvailable(screenIndex) && displayNumber.equals(screenIndex.getDisplayNumber())) {
				foundMonitor = monitor;
				break;
			}
		}
		return foundMonitor;
	}

	/**
	 * Retrieves the {@link FileWriter} instance. If none exists, the method creates
	 * one.
	 * 
	 * @return the {@link FileWriter} instance.
	 * @throws IOException
	 *           in case of errors while creating the writer.
	 */
	private FileWriter getFileWriter() throws IOException {
		try {
			// The writer is created on first use, so no file is created unless at least one item
			// is written.
			if (fileWriter == null) {
				// The path property wins. Otherwise the file is the file-name property, or
				// "SRSassetMonitor_Eizo_DT.log", in the user home directory. FileWriter(String)
				// replaces an existing file.
				final String fileNamePath = DTProperties.getProperty(PropertyKey.AssetManagement.ASSET_MANAGEMENT_FILE_PATH, null, new StringBuilder(String.valueOf(Env.getUserHomeDirectory())).append(Env.getFileSeparator()).append(
						DTProperties.getProperty(
								PropertyKey.AssetManagement.ASSET_MANAGEMENT_FILE_NAME, null, "SRSassetMonitor_Eizo_DT.log")).toString());
				fileWriter = new FileWriter(fileNamePath);
			}
		} catch (NullPointerException e) {
			// Turned into an IOException so that the single handler in writeAssetManagementFile
			// logs it.
			throw new IOException(e.getCause());
		}
		return this.fileWriter;
	}

	/**
	 * null means no reachable monitor or a failed read and is written as "---". An empty string
	 * means the monitor has no firmware component and is written as an empty value.
	 */
	private String getFirmwareVersion(Monitor monitor) {
		if (!isMonitorValid(monitor)) {
			return null;
		}

		final VersionProvider versionProvider = monitor.getVersionProvider();
		if (!versionProvider.getMonitorComponents().contains(MonitorComponent.FIRMWARE)) {
			return "";
		}
		try {
			return versionProvider.getVersion(MonitorComponent.FIRMWARE).getLabel();
		} catch (ResourceException e) {
			LogHelper.warn(this, e, " communication error occurs .");
			return null;
		}
	}

	/**
	 * Same null versus empty-string rule as getFirmwareVersion, for the hardware component.
	 */
	private String getHardwareVersion(Monitor monitor) {
		if (!isMonitorValid(monitor)) {
			return null;
		}
		final VersionProvider versionProvider = monitor.getVersionProvider();
		if (!versionProvider.getMonitorComponents().contains(MonitorComponent.HARDWARE)) {
			return "";
		}
		try {
			return versionProvider.getVersion(MonitorComponent.HARDWARE).getLabel();
		} catch (ResourceException e) {
			LogHelper.warn(this, e, "error : comunication error occurs ");
			return null;
		}
	}

	/**
	 * Retrieves the manufacturer name. If a manufacturer id from the system is given, the
	 * manufacturer name is derived from it; otherwise the manufacturer of the given
	 * {@link Monitor} is used, if there is one.
	 * 
	 * @param monitor
	 *          the {@link Monitor} from which the information is retrieved.
	 * @param manufacturerIdSystem
	 *          information retrieved from system for generating a manufacturer name.
	 * @return the manufacturer name.
	 */
	private String getManufacturer(final Monitor monitor, final String manufacturerIdSystem) {
		// The vendor id from the system takes priority over the monitor's own manufacturer. In the
		// null-monitor branch the id is already null, so null is returned.
		if (manufacturerIdSystem != null) {
			return EDIData.getVendorNameFromId(manufacturerIdSystem, -1);
		} else if (monitor == null) {
			return manufacturerIdSystem;
		} else {
			return monitor.getManufacturer();
		}
	}

	/**
	 * Retrieves the device name. The given device name from the system is used if it exists and
	 * the {@link Monitor} is not a {@link PixwareMonitor}; otherwise the device type of the monitor
	 * is used. Falls back to the system name if there is no monitor or it cannot be read.
	 * 
	 * @param monitor
	 *          the {@link Monitor} from which the information is retrieved.
	 * @param deviceNameSystem
	 *          information retrieved from system for generating a monitor name.
	 * @return the device name.
	 */
	private String getMonitorName(final Monitor monitor, final String deviceNameSystem) {
		if (monitor == null) {
			// no Monitor exist
			return deviceNameSystem;
		} else {
			if ((deviceNameSystem != null) && !(monitor instanceof PixwareMonitor)) {
				// use system name unless it is a pixware monitor
				return deviceNameSystem;
			} else {
				try {
					return monitor.getDeviceType();
				} catch (ResourceException e) {
					LogHelper.warn(this, e, "communication error occurs ");
					return deviceNameSystem;
				}
			}
		}
	}

	private String getSerialNumber(final Monitor monitor, final String serialNumberSystem) {
		// The monitor's own serial wins when it can be read. After a failure the system serial is
		// used instead.
		if (isMonitorValid(monitor)) {
			try {
				return monitor.getSerialNumberString();
			} catch (ResourceException e) {
				LogHelper.warn(this, e, "communication error occurs");
			}
		}
		try {
			// The system serial is kept only if it parses as an int. A null or non-numeric serial,
			// or one beyond int range such as "3000000000", gives null and is written as "---".
			Integer.parseInt(serialNumberSystem);
			return serialNumberSystem;
		} catch (NumberFormatException e) {
			LogHelper.debug(this, e, "communication error occurs");
			return null;
		}
	}

	/**
	 * Offline monitors count as valid without a connection check. Every other monitor must answer
	 * checkConnection().
	 */
	private boolean isMonitorValid(Monitor monitor) {
		return monitor != null && (monitor instanceof OfflineMonitor || monitor.checkConnection());
	}

	/**
	 * Writes one block per display the OS reports, each followed by two blank lines. The EDID
	 * fields appear only when EDID data exists. Monitor and version fields fall back to system
	 * data or "---".
	 */
	private void writeAssetManagementFile(final List<Monitor> monitorList) {
		final OperatingSystemDeviceInfo osDeviceInfo = OperatingSystemDeviceInfo.getInstance();
		try {
			try {
				for (final OperatingSystemDeviceInfo.OperatingSystemDeviceInfoItem info : osDeviceInfo.getInfoItems()) {
					Monitor monitor = findMonitor(monitorList, info.getDisplayNumber());
					writeItem("MonitorID", info.getDisplayNumber().getValue().toString());
					if(info.getEdid() != null) {
						writeItem("MonitorName", getMonitorName(monitor, info.getEdid().getMonitorName()));
						writeItem("SerialNumber", getSerialNumber(monitor, info.getEdid().getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER)));
						writeItem("ManufacturerName", getManufacturer(monitor, info.getEdid().getStringFromEDIDItem(EDIDItem.VENDOR_ID)));
						writeItem("WeekOfManufacture", Integer.toString(info.getEdid().getProductionWeek()));
						writeItem("YearOfManufacture", Integer.toString(info.getEdid().getProductionYear()));
					}
					writeItem("FirmwareVersion", getFirmwareVersion(monitor));
					writeItem("HardwareVersion", getHardwareVersion(monitor));
					// Formatted as "name version(build)", e.g. "Tool 1.2(34)".
					writeItem("CalibrationtoolVersion", new StringBuilder(String.valueOf(Env.getProductName())).append(" ").append(Env.getProductVersion()).append("(").append(Env.getProductBuild()).append(")").toString());
					writeItem("Card name", info.getGraphicboardInfo().getGraphicBoardDescription());
					writeItem("DriverName", new StringBuilder(String.valueOf(info.getGraphicboardInfo().getGraphicBoardDriverName())).append(".dll").toString());
					writeItem("DriverVersion", info.getGraphicboardInfo().getGraphicBoardDriverVersion());
					this.writeBlankLine();
					this.writeBlankLine();
				}
			} finally {
				// Checks the field rather than calling getFileWriter(), so an empty file is never
				// created just to close it.
				if (fileWriter != null) {
					getFileWriter().close();
				}
			}
		} catch (IOException e) {
			LogHelper.error(this, e, "error failed or interrupted I/O operations");
		}
	}

	private void writeBlankLine() throws IOException {
		getFileWriter().write(Env.getLineSeparator());
	}

	private void writeItem(final String id, final String value) throws IOException {
		// A null value is written as "id: ---". Every item ends with the platform line separator.
		if (value == null) {
			getFileWriter().write(new StringBuilder(String.valueOf(id)).append(": ").append("---").append(Env.getLineSeparator()).toString());
		} else {
			getFileWriter().write(new StringBuilder(String.valueOf(id)).append(": ").append(value).append(Env.getLineSeparator()).toString());
		}
	}
}

/*
 * Exposes the DDC channels of PCI video cards as DDC endpoints, using three static caches. The
 * first holds the devices from PciBusEnumeration. The second holds the settings built from them,
 * with operating system display numbers matched by EDID. The third maps each configuration to its
 * I2cAccess. An instance finds its I2cAccess lazily, by looking up its setting's configuration in
 * that map, and sends every DDC read and write through it. doClose and initializePciDdcSetting
 * clear all three caches and release the bus enumeration, so the next query enumerates the bus
 * again.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.api.MonitorComComparator;
import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PciDdc extends AbstractDDC {

	/**
	 * Lookups work by value, because PciDdcConfiguration compares all five of its fields. A
	 * configuration that is a different instance with the same values still finds its I2cAccess.
	 */
	private static Map<PciDdcConfiguration, I2cAccess> configurationsMap;

	private static Collection<PciDevice> enumeratedDevices;

	private static List<PciDdcSetting> pciDdcSettings;

	/**
	 * Returns only the settings that have no display number, that is, devices whose EDID matched
	 * no operating system monitor or whose monitor was already claimed by an earlier port.
	 */
	public static final List<PciDdcSetting> getAvailableSettings() {
		List<PciDdcSetting> result = new ArrayList<PciDdcSetting>();

		for (PciDdcSetting ddcSetting : getPciDdcSettings()) {
			if (ddcSetting == null) {
				continue;
			}

			if (ddcSetting.getDisplayNumber() != null) {
				continue;
			}

			result.add(ddcSetting);
		}

		return result;
	}

	/**
	 * A null displayNumber matches nothing, because settings without a display number are skipped
	 * before the equals check.
	 */
	public static final List<PciDdcSetting> getAvailableSettings(DisplayNumber displayNumber) {
		List<PciDdcSetting> result = new ArrayList<PciDdcSetting>();

		for (PciDdcSetting ddcSetting : getPciDdcSettings()) {
			if (ddcSetting == null) {
				continue;
			}

			if (ddcSetting.getDisplayNumber() == null) {
				continue;
			}

			if (!ddcSetting.getDisplayNumber().equals(displayNumber)) {
				continue;
			}

			result.add(ddcSetting);
		}

		return result;
	}
	
	/**
	 * Dropping the caches and unmapping the device memory makes the next settings or access query
	 * enumerate the bus again.
	 */
	public static void initializePciDdcSetting()
	{
		configurationsMap = null;
		pciDdcSettings = null;
		enumeratedDevices = null;
		PciBusEnumeration.releaseDevices();		
	}

	public static final List<PciDdcSetting> getAvailableSettings(DisplayNumber displayNumber, String monitorName,
			String monitorSerialNumber, String monitorPackageName, boolean isEGDMonitor) {

		List<PciDdcSetting> ddcSettings = PciDdc.getPciDdcSettings(displayNumber, monitorName, monitorSerialNumber,
				monitorPackageName, isEGDMonitor);

		return ddcSettings;
	}

	/**
	 * If enumeration fails, an empty list is returned without being cached, so a later call tries
	 * again.
	 */
	private static List<PciDdcSetting> getPciDdcSettings() {
		if (pciDdcSettings == null) {
			List<PciDdcSetting> result = new ArrayList<PciDdcSetting>();

			Map<EDIData, DisplayNumber> operatingSystemMonitors = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdid();

			try {
				for (PciDevice device : getEnumeratedDevices()) {
					PciDdcConfiguration currentConfiguration = getConfigurationFromDevice(device);
					if (currentConfiguration == null) {
						continue;
					}

					EDIData currentEDID = device.getEdidData();
					if (currentEDID == null) {
						continue;
					}

					// The first device showing a given EDID takes the display number. Its map
					// entry is then removed, so a second port with the same monitor gets null and
					// appears in getAvailableSettings().
					DisplayNumber currentDisplayNumber = operatingSystemMonitors.get(currentEDID);
					if (currentDisplayNumber != null) {
						// remove operating system monitor in case monitor is connected to multiple ports
						operatingSystemMonitors.remove(currentEDID);
					}

					PciDdcSetting pciDdcSetting = new PciDdcSetting(currentDisplayNumber, currentConfiguration);
					result.add(pciDdcSetting);
				}
			} catch (ResourceException e) {
				return Collections.emptyList();
			} catch (UnsupportedOSTypeException e) {
				return Collections.emptyList();
			}

			pciDdcSettings = result;
		}

		return pciDdcSettings;
	}

	/**
	 * Returns null when the device or its I2C bus is missing; callers skip such devices.
	 */
	private static final PciDdcConfiguration getConfigurationFromDevice(PciDevice pciDevice) {
		if (pciDevice == null) {
			return null;
		}

		I2cBus i2cBus = pciDevice.getI2cBus();
		if (i2cBus == null) {
			return null;
		}

		PciDdcConfiguration result = new PciDdcConfiguration(i2cBus.getBaseAddress1(), i2cBus.getBaseAddress2(),
				pciDevice.getBus(), pciDevice.getClassCode(), pciDevice.getDevice());

		return result;
	}

	/**
	 * Devices that lack an I2C bus or an I2cAccess are left out. If enumeration fails, an empty
	 * map is returned without being cached.
	 */
	private static Map<PciDdcConfiguration, I2cAccess> getConfigurationsMap() {
		if (configurationsMap == null) {
			Map<PciDdcConfiguration, I2cAccess> result = new HashMap<PciDdcConfiguration, I2cAccess>();

			try {
				for (PciDevice device : getEnumeratedDevices()) {
					I2cBus i2cBus = device.getI2cBus();
					if (i2cBus == null) {
						continue;
					}

					I2cAccess i2cAccess = i2cBus.getI2cAccess();
					if (i2cAccess == null) {
						continue;
					}

					PciDdcConfiguration configuration = getConfigurationFromDevice(device);
					if (configuration == null) {
						continue;
					}

					result.put(configuration, i2cAccess);
				}
			} catch (ResourceException e) {
				return Collections.emptyMap();
			} catch (UnsupportedOSTypeException e) {
				return Collections.emptyMap();
			}

			configurationsMap = result;
		}

		return configurationsMap;
	}

	/**
	 * Returns all PCI devices that are connected to the computer.
	 * 
	 * @return
	 * @throws ResourceException
	 * @throws UnsupportedOSTypeException
	 */
	private static Collection<PciDevice> getEnumeratedDevices() throws ResourceException, UnsupportedOSTypeException {
		if (enumeratedDevices == null) {
			enumeratedDevices = PciBusEnumeration.getDevices();
		}

		return enumeratedDevices;
	}

	private I2cAccess i2cAccess;

	/**
	 * Built fresh on each call and never cached: every device whose EDID MonitorComComparator
	 * judges to be the same monitor gets the caller's displayNumber. Returns empty when
	 * getSession0Status is false or when the name or serial is null.
	 */
	private static List<PciDdcSetting> getPciDdcSettings(DisplayNumber displayNumber, String monitorName, String monitorSerialName, String packageName, boolean isEGDMonitor) {
		List<PciDdcSetting> result = new ArrayList<PciDdcSetting>();

		if (!PlatformFunctions.getSession0Status()) {
			return result;
		}

		if (monitorName == null || monitorSerialName == null) {
			return result;
		}

		try {
			for (PciDevice device : getEnumeratedDevices()) {

				PciDdcConfiguration currentConfiguration = getConfigurationFromDevice(device);
				if (currentConfiguration == null) {
					continue;
				}

				EDIData currentEDID = device.getEdidData();
				if (currentEDID == null) {
					continue;
				}

				MonitorComComparator compare = MonitorComComparator.getInstance();

				boolean isCompare = compare.isSameMonitor(monitorName, monitorSerialName, packageName, currentEDID,
						isEGDMonitor);

				if (!isCompare) {
					continue;
				}

				PciDdcSetting pciDdcSetting = new PciDdcSetting(displayNumber, currentConfiguration);
				result.add(pciDdcSetting);
			}

			// Reached only when enumeration succeeded; the catch paths return without this close.
			PciFunctions.close();
		} catch (ResourceException e) {
			return Collections.emptyList();
		} catch (UnsupportedOSTypeException e) {
			return Collections.emptyList();
		}

		return result;
	}

	public PciDdc(PciDdcSetting ddcSetting) {
		super(ddcSetting);
	}

	@Override
	protected final void ddcRead(byte slaveAddr, byte regNum, byte[] readDataBuffer, int len) throws ResourceException {
		// The register number is written as a one-byte offset, then len bytes are read.
		// readDataBuffer must hold at least len bytes, or arraycopy throws.
		byte[] wb = new byte[] { regNum };
		byte[] data = new byte[len];
		getI2cAccess().readWrite(slaveAddr, wb, data, 0);
		System.arraycopy(data, 0, readDataBuffer, 0, len);
	}

	@Override
	protected final void ddcciRead(byte mccsConnectionNumber, byte ddcciSlaveAddress, byte[] bufReadData,
			byte[] readCsrData, int len) throws ResourceException {
		// mccsConnectionNumber is passed as the slave address and ddcciSlaveAddress as the first
		// frame byte. After a 50 ms pause, the reply is read with no bytes written.
		ddcWrite(mccsConnectionNumber, ddcciSlaveAddress, bufReadData);
		ThreadHelper.uninterruptableSleep(50);
		byte[] data = new byte[len];
		getI2cAccess().readWrite(mccsConnectionNumber, null, data, 0);
		System.arraycopy(data, 0, readCsrData, 0, len);
	}

	@Override
	protected final void ddcWrite(byte slaveAddr, byte regNum, byte[] writeData) throws ResourceException {
		// The frame is regNum followed by writeData, so regNum plus 3 data bytes makes a 4-byte
		// write. The empty read buffer makes it write-only.
		byte data[] = new byte[1 + writeData.length];
		data[0] = regNum;
		System.arraycopy(writeData, 0, data, 1, writeData.length);
		getI2cAccess().readWrite(slaveAddr, data, new byte[0], 0);
	}

	@Override
	protected final void doApplySetting(CommSetting commSetting) throws ResourceException {
		// Clears the cached access so the next I/O looks up the new setting's configuration. The
		// checks guard the cast in getI2cAccess.
		this.i2cAccess = null;
		Verify.notNull("ddcSetting", commSetting);
		Verify.instanceOf("ddcSetting", commSetting, PciDdcSetting.class);
		super.doApplySetting(commSetting);
	}

	@Override
	protected final void doClose() {
		// These caches are static, so closing one instance forces every PciDdc to enumerate again.
		configurationsMap = null;
		pciDdcSettings = null;
		enumeratedDevices = null;

		PciBusEnumeration.releaseDevices();

		try {
			PciFunctions.close();
		} catch (ResourceException e) {
			// just close
		}
	}

	@Override
	protected final void doOpen() throws ResourceException {
		PciFunctions.open();
	}

	private I2cAccess getI2cAccess() throws ResourceException {
		if (i2cAccess == null) {
			// Throws when no enumerated device matches the setting's configuration, for example
			// after the hardware changed.
			i2cAccess = getConfigurationsMap().get(((PciDdcSetting) getDDCSetting()).getPciDdcConfiguration());
			if (i2cAccess == null) {
				throw new ResourceException("i2cAccess must not be null");
			}
		}

		return i2cAccess;
	}
}

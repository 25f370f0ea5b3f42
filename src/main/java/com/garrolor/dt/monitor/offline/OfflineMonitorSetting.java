/*
 * Persistent settings entity for an offline monitor. It holds manually entered identity data
 * (serial number, inventory number, manufacturer) and the color type and technology that
 * OfflineMonitor reads and hashes into its device id. Getters replace a null field with a default
 * on read and store it: COLOR, LCD, or the "not available" message for the strings.
 * isDistinguishable and isModifiedSetting compare against that message. Communication is fixed to
 * OfflineCommSetting, and no serial port setting is provided.
 */
package com.garrolor.dt.monitor.offline;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Transient;

@Entity
public final class OfflineMonitorSetting extends MonitorSetting {

	private static final long serialVersionUID = 1L;

	public OfflineMonitorSetting() {
		super(OfflineMonitor.class);
		// OfflineCommSetting is the only class listed by getSupportedCommSettingClasses, and
		// adaptCommSetting passes settings through unchanged.
		setCommSetting(new OfflineCommSetting());
	}

	@Override
	protected CommSetting adaptCommSetting(CommSetting commSetting) {
		return commSetting;
	}

	@Override
	@Lob
	@Transient
	public String getDeviceType() {
		// Falls back to a fixed name when no device type is stored.
		return super.getDeviceType() != null ? super.getDeviceType() : "Offline Monitor";
	}
	
	@Enumerated(EnumType.STRING)
	public ColorType getMonitorColorType() {
		// A null value, including one set through the setter, is replaced with COLOR on the next
		// read.
		if (monitorColorType == null) {
			monitorColorType = ColorType.COLOR;
		}
		return monitorColorType;
	}

	public void setMonitorColorType(ColorType monitorColorType) {
		this.monitorColorType = monitorColorType;
	}

	@Enumerated(EnumType.STRING)
	public MonitorTechnology getMonitorTechnology() {
		if (monitorTechnology == null) {
			monitorTechnology = MonitorTechnology.LCD;
		}
		return monitorTechnology;
	}

	public void setMonitorTechnology(MonitorTechnology monitorTechnology) {
		this.monitorTechnology = monitorTechnology;
	}

	@Lob
	public String getSerialNumber() {
		if (serialNumber == null) {
			// The default is the "not available" message; storing it here is what
			// isDistinguishable and isModifiedSetting compare against.
			serialNumber = getDefaultEntryString();
		}
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	@Lob
	public String getInventoryNumber() {
		if (inventoryNumber == null) {
			inventoryNumber = getDefaultEntryString();
		}
		return inventoryNumber;
	}

	public void setInventoryNumber(String inventoryNumber) {
		this.inventoryNumber = inventoryNumber;
	}

	@Lob
	public String getManufacturer() {
		if (manufacturer == null) {
			manufacturer = getDefaultEntryString();
		}
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	@Transient
	@Override
	public List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
		List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
		resultList.add(OfflineCommSetting.class);
		return resultList;
	}

	@Transient
	@Override
	public final boolean isBusModeUsed() {
		return false;
	}

	/**
	 * Both sides of || are && pairs. For example, serial "A1" with inventory still at the default
	 * gives true; both at the default, or both empty, gives false.
	 */
	@Transient
	public boolean isDistinguishable() {

		// is the inventory or serial number available?
		if (!getInventoryNumber().equals(getDefaultEntryString()) && !getInventoryNumber().equals("")
				|| !getSerialNumber().equals(getDefaultEntryString()) && !getSerialNumber().equals("")) {
			// at least one is available, so the device can be distinguished
			return true;
		} else {
			return false;
		}

	}

	@Transient
	private String getDefaultEntryString() {
		return MessageFormat.getMessage("common.notAvailable");
	}

	/**
	 * True as soon as inventory number, manufacturer or serial number differs from the default
	 * message. An empty string counts as modified here but not in isDistinguishable, and color
	 * type and technology are not considered.
	 */
	@Transient
	public final boolean isModifiedSetting() {

		// has inventory number been modified?
		if (!getInventoryNumber().equals(getDefaultEntryString())) {
			return true;
		}

		// has manufacturer been modified?
		if (!getManufacturer().equals(getDefaultEntryString())) {
			return true;
		}

		// has serial number been modified?
		if (!getSerialNumber().equals(getDefaultEntryString())) {
			return true;
		}
		return false;
	}

	private MonitorTechnology monitorTechnology;

	private ColorType monitorColorType;

	private String serialNumber;

	private String inventoryNumber;

	private String manufacturer;

	/**
	 * Returns null because an offline monitor has no serial port to describe.
	 */
	@Override
	public ProvidedSerialPortSetting createProvidedCommPortSetting() {
		// there is no ProvidedSerialPortSetting.
		return null;
	}
}

/*
 * Declares the queryable component versions and monitor families; implementations return one
 * display string per component.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

public interface FirmwareVersionAccess {

	public enum VERSION_TYPE {
		MAIN_FIRMWARE, SUB_FIRMWARE, MAIN_EEPROM, SUB_EEPROM, FLASH_ROM, OSD, DP, FPGA, MAIN_MPU_DOWNLOADER, SUB_MPU_DOWNLOADER, SENSOR, BOOT_PROGRAM
	}

	public enum FIRMWARE_MONITOR_TYPE {
		KNA_BEFORE_G5, KNA_G5, EGD
	};

	public String getVersion(final VERSION_TYPE type);

	public FIRMWARE_MONITOR_TYPE getMonitorType();

}

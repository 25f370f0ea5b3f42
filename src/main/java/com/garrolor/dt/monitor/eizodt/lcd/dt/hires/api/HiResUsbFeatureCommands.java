/*
 * Supplies the device-specific command bytes and protocol switches that HiResUsb's write and read
 * paths consult.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

public interface HiResUsbFeatureCommands extends Cloneable {
	byte getStartExecutingCommand();

	byte getStartJobTransmissionCommand();

	boolean isAbleToUseShortWaitTime();

	boolean needToPrepareReading();

	boolean needToPrepareTransmission();
}

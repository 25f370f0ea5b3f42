/*
 * Command set for the monitor variant: HiResUsb sends 0x02 before writing a job and 0x04 to
 * execute it, prepares a one-byte read before each write, and skips the job-buffer query.
 * findHiResSerialNumbers installs this class when it searches for devices.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.logging.LogHelper;

public class HiResUsbFeatureCommandsMonitor implements HiResUsbFeatureCommands {
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			LogHelper.error(this, e, "error the object does not supported the Cloneable Interface .");
			return null;
		}
	}

	@Override
	public final byte getStartExecutingCommand() {
		return (byte) 0x04;
	}

	@Override
	public final byte getStartJobTransmissionCommand() {
		return (byte) 0x02;
	}

	@Override
	public final boolean isAbleToUseShortWaitTime() {
		return false;
	}

	@Override
	public final boolean needToPrepareReading() {
		// A prepared count of 1 means a later doRead with a one-byte buffer reads through
		// readAsyncWithRetry.
		return true;
	}

	@Override
	public final boolean needToPrepareTransmission() {
		return false;
	}
}

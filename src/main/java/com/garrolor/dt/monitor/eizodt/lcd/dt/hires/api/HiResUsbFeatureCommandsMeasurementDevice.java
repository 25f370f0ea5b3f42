/*
 * Command set for the measurement-device variant: HiResUsb sends 0x0A before writing a job and
 * 0x0C to execute it, queries the measurement job buffer between the two, and prepares no one-byte
 * read before writing.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.logging.LogHelper;

public class HiResUsbFeatureCommandsMeasurementDevice implements HiResUsbFeatureCommands {
	@Override
	public Object clone() {
		try {
			// The class has no fields, so this shallow copy is equivalent to the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			LogHelper.error(this, e, "");
			return null;
		}
	}

	@Override
	public final byte getStartExecutingCommand() {
		return (byte) (0x0C);
	}

	@Override
	public final byte getStartJobTransmissionCommand() {
		return (byte) (0x0A);
	}

	@Override
	public final boolean isAbleToUseShortWaitTime() {
		return false;
	}

	@Override
	public final boolean needToPrepareReading() {
		return false;
	}

	@Override
	public final boolean needToPrepareTransmission() {
		return true;
	}
}

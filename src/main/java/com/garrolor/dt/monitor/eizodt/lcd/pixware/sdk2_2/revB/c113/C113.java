/*
 * Describes one display model of the revision B family by filling in the hooks of
 * AbstractRevBDisplay with fixed answers. It supplies a device type label, a flasher file name, a
 * one-element list of expected display types, and a two-entry video source map that is built once
 * and cached in a field. It has no backlight object and cannot be reset by software, so
 * resetDisplay always throws ManualResetRequiredException.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.c113;

import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.ManualResetRequiredException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2_2DisplayType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api.AbstractRevBDisplay;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class C113.
 */
public class C113 extends AbstractRevBDisplay {

	/**
	 * Null until the first getVideoSourceMap call fills it; every later call returns that same
	 * map.
	 */
	private Map<Long, PixwareVideoSource> videoSourceMap;

	/**
	 * Instantiates a new c113.
	 *
	 * @param commDeviceSetting the comm device setting
	 */
	public C113(C113Setting commDeviceSetting) {
		super(commDeviceSetting);
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api.AbstractRevBDisplay#getDefaultDeviceType()
	 */
	@Override
	public final String getDefaultDeviceType() {
		return "C 113/213";
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api.AbstractRevBDisplay#getFlasherFileName()
	 */
	@Override
	public final String getFlasherFileName() {
		return "flasher_sdk2.2b.hex";
	}

	@Override
	protected final PixwareSdk2_2DisplayType[] getExpectedTypes() {
		// Creates a new one-element array on each call, naming only the C113 type.
		return new PixwareSdk2_2DisplayType[] {
				PixwareSdk2_2DisplayType.C113
		};
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api.AbstractRevBDisplay#onLeaseComm()
	 */
	@Override
	protected final void onLeaseComm() {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api.AbstractRevBDisplay#getVideoSourceMap()
	 */
	@Override
	protected final Map<Long, PixwareVideoSource> getVideoSourceMap() {
		if (videoSourceMap == null) {
			videoSourceMap = new HashMap<Long, PixwareVideoSource>();
			// Source number 0 maps to VGA and 1 maps to DVI digital; any other number has no
			// entry, so get returns null for it.
			videoSourceMap.put(Long.valueOf(0L), PixwareVideoSource.VGA_01);
			videoSourceMap.put(Long.valueOf(1L), PixwareVideoSource.DVI_DIGITAL_01);
		}
		return videoSourceMap;
	}

	@Override
	protected Backlight createBacklight() {
		// Returns null instead of a Backlight for this model.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api.AbstractRevBDisplay#resetDisplay(boolean)
	 */
	@Override
	public final void resetDisplay(boolean doWait) throws ManualResetRequiredException {
		// Ignores doWait and throws on every call.
		throw new ManualResetRequiredException();
	}
}

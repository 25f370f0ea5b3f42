/*
 * Provides a dummy comm device built on the Cobalt display base class. detect reads the
 * HARDWARE_VERSION register and maps 0x01, 0x02 and 0x04 to SE360, SE361 and SE161 settings,
 * carrying over this device's comm setting. Most other queries return fixed values or null.
 * isReplacementFor lets it stand in for any Cobalt display class.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.dummy;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.DummyCommDevice;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplay;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltVideoSourceAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se161.SE161Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se360.SE360Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se361.SE361Setting;

/**
 * Dummy.
 *
 */
public class DummyCobaltDisplay extends AbstractPixwareCobaltDisplay implements DummyCommDevice {

	/**
	 * Creates a new instance.
	 *
	 * @param setting the display setting to use
	 */
	public DummyCobaltDisplay(DummyCobaltDisplaySetting setting) {
		// The last three arguments are the same codes 0x01, 0x02 and 0x04 that detect recognises.
		super(setting, 0x5100, 0x01, 0x02, 0x04);
	}

	@Override
	public final CommDeviceSetting detect() throws ResourceException {
		if (hasRegister(RegisterIdent.HARDWARE_VERSION)) {
			final CommDeviceSetting setting;

			// The value is widened to long before it is compared with the known codes.
			final long hardwareVersion = getNumberRegister(RegisterIdent.HARDWARE_VERSION).read().longValue();

			if (hardwareVersion == 0x01) {
				setting = new SE360Setting();
			} else if (hardwareVersion == 0x02) {
				setting = new SE361Setting();
			} else if (hardwareVersion == 0x04) {
				setting = new SE161Setting();
			} else {
				// For example, version 3 fails with "Unknown hardware version for pixware cobalt:
				// 3".
				throw new ResourceException(String.format("Unknown hardware version for pixware cobalt: %d", hardwareVersion));
			}

			// The returned setting reuses this device's comm setting, so the detected model is
			// reached the same way.
			setting.setCommSetting(getCommSetting());

			return setting;
		} else {
			// Without a HARDWARE_VERSION register no model is assumed and detection fails.
			throw new ResourceException("Can't read hardware version for pixware cobalt.");
		}
	}

	@Override
	public final String getDefaultDeviceType() {
		return "Dummy Cobalt Display";
	}

	@Override
	public final GctFormat getGctFormat() throws ResourceException {
		// The GCT format, color type, type identifier and video source adapter are all null here,
		// so callers get none of them from this device.
		return null;
	}

	@Override
	public final ColorType getMonitorColorType() {
		return null;
	}

	public final int getNumberOfInputChannels() {
		return 1;
	}

	@Override
	public final PixwareVideoSource getPixwareVideoSource() {
		return PixwareVideoSource.HDMI_01;
	}

	@Override
	public final String getTypeIdentifier() throws ResourceException {
		return null;
	}

	@Override
	public final CobaltVideoSourceAdapter getVideoSourceAdapter() {
		return null;
	}

	@Override
	public final boolean isADCCalibrationPossible() {
		return false;
	}

	@Override
	public final boolean isReplacementFor(Class<? extends CommDevice<?>> commDeviceClass) {
		// Returns true for AbstractPixwareCobaltDisplay itself and every subclass, and false for
		// any other device class.
		return AbstractPixwareCobaltDisplay.class.isAssignableFrom(commDeviceClass);
	}

	@Override
	protected final int getCalibrationDataOffset() {
		// The calibration data offset is fixed at 0x2800, which is 10240.
		return 0x2800;
	}

	@Override
	protected final void onLeaseComm() throws ResourceException {
		// Do nothing
	}
}

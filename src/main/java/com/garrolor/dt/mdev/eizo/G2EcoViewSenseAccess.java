/*
 * Connects EcoViewSense requests to a native sensor library through JNA. Each getter or setter
 * that talks to the device first resolves a HID handle from element 0 of the shared device handle
 * array. It then makes one CSSG2H call and translates between the native integer codes and the
 * EcoViewSense enums. Getters throw a ResourceException carrying the native error code when the
 * call fails, while setters only report whether that code was zero. The control and time methods
 * make no native call: they log or print a notice and return null or false.
 */
package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.EcoViewSenseAccess;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.EcoViewSenseTime;
import com.garrolor.mdev.libmddll.api.LibMDDLL;
import com.garrolor.mdev.libmddll.api.LibmSensorDLL;
import com.sun.jna.NativeLong;

public class G2EcoViewSenseAccess implements EcoViewSenseAccess {
	/**
	 * The constructor replaces this one-element array with the caller's own array, so the initial
	 * one is discarded. Because index 0 is read on every call, a handle the caller later stores
	 * into that array is picked up here.
	 */
	NativeLong[] deviceHhandle = new NativeLong[1];

	public G2EcoViewSenseAccess(NativeLong[] handle) {
		super();
		this.deviceHhandle = handle;
	}

	@Override
	public EcoViewSenseControl getEcoViewSenseControl() throws ResourceException {
		LogHelper.info(this, "G2 doesn't supported getEcoViewSenseControl.");
		return null;
	}

	@Override
	public EcoViewSenseMode getEcoViewSenseMode() throws ResourceException {
		// The HID handle is looked up again on every call rather than cached, so it always follows
		// the current content of deviceHhandle[0].
		int hidhandle = LibMDDLL.LibMD.MDGetHIDHandle(deviceHhandle[0]);
		int errorcode;

		int[] mode = new int[1];
		// The one-element array acts as an out-parameter that the native call fills with the mode
		// code.
		errorcode = LibmSensorDLL.LibSensor.CSSG2H_GetHumanDetectMode(hidhandle, mode);
		if (errorcode != 0) {
			throw new ResourceException(Integer.toString(errorcode));
		}

		// This is the inverse of the table in setEcoViewSenseMode, so native 2 maps to
		// MODE_MANUAL2_LEVEL1. A code outside 0..3 falls through and yields null rather than an
		// exception.
		switch (mode[0]) {
		case 0:
			return EcoViewSenseMode.MODE_AUTO_LEVEL3;
		case 1:
			return EcoViewSenseMode.MODE_MANUAL1_LEVEL4;
		case 2:
			return EcoViewSenseMode.MODE_MANUAL2_LEVEL1;
		case 3:
			return EcoViewSenseMode.MODE_MANUAL3_LEVEL2;
		}
		return null;
	}

	@Override
	public EcoViewSenseSetting getEcoViewSenseSetting() throws ResourceException {
		int hidhandle = LibMDDLL.LibMD.MDGetHIDHandle(deviceHhandle[0]);
		int errorcode;

		boolean[] bOn = new boolean[1];
		errorcode = LibmSensorDLL.LibSensor.CSSG2H_GetHumanDetectOnOff(hidhandle, bOn);
		if (errorcode != 0) {
			throw new ResourceException(Integer.toString(errorcode));
		}

		// The boolean out-parameter maps directly: true gives SETTING_ON and false gives
		// SETTING_OFF.
		return bOn[0] ? EcoViewSenseSetting.SETTING_ON : EcoViewSenseSetting.SETTING_OFF;
	}

	@Override
	public EcoViewSenseStatus getEcoViewSenseStatus() throws ResourceException {
		int hidhandle = LibMDDLL.LibMD.MDGetHIDHandle(deviceHhandle[0]);
		int errorcode;

		int[] status = new int[1];
		errorcode = LibmSensorDLL.LibSensor.CSSG2H_GetHumanDetectStatus(hidhandle, status);
		if (errorcode != 0) {
			throw new ResourceException(Integer.toString(errorcode));
		}

		// Code 4 and any unlisted code, such as 7 or -1, both end as STATUS_UNKNOWN, so callers
		// cannot tell them apart.
		switch (status[0]) {
		case 0:
			return EcoViewSenseStatus.STATUS_PRESENCE;
		case 1:
			return EcoViewSenseStatus.STATUS_ABSENCE_OBJECT_MICROMOTION;
		case 2:
			return EcoViewSenseStatus.STATUS_ABSENCE_PERSON_AREA;
		case 3:
			return EcoViewSenseStatus.STATUS_ABSENCE_FLUCTUATION;
		case 4:
			return EcoViewSenseStatus.STATUS_UNKNOWN;
		default:
			return EcoViewSenseStatus.STATUS_UNKNOWN;
		}
	}

	@Override
	public boolean setEcoViewSenseControl(EcoViewSenseControl control) throws ResourceException {
		System.err.println("G2 doesn't support setEcoViewSenseControl.");
		return false;
	}

	@Override
	public boolean setEcoViewSenseMode(EcoViewSenseMode mode) throws ResourceException {
		int G2mode;
		int hidhandle = LibMDDLL.LibMD.MDGetHIDHandle(deviceHhandle[0]);
		// A mode outside these four returns false without touching the device. A null mode makes
		// the enum switch throw NullPointerException.
		switch (mode) {
		case MODE_AUTO_LEVEL3:
			G2mode = 0;
			break;
		case MODE_MANUAL1_LEVEL4:
			G2mode = 1;
			break;
		case MODE_MANUAL2_LEVEL1:
			G2mode = 2;
			break;
		case MODE_MANUAL3_LEVEL2:
			G2mode = 3;
			break;
		default:
			return false;
		}
		// Unlike the getters, a nonzero native error code is not thrown here; it is only reduced
		// to a false return.
		int errorcode = LibmSensorDLL.LibSensor.CSSG2H_SetHumanDetectMode(hidhandle, G2mode);
		return (errorcode == 0);
	}

	@Override
	public boolean setEcoViewSenseSetting(EcoViewSenseSetting setting) throws ResourceException {
		int hidhandle = LibMDDLL.LibMD.MDGetHIDHandle(deviceHhandle[0]);
		int enableValue;

		// ON is sent as 1 and OFF as 0. Any other value is rejected with a ResourceException
		// before the native call.
		switch (setting) {
		case SETTING_ON:
			enableValue = 1;
			break;
		case SETTING_OFF:
			enableValue = 0;
			break;
		default:
			throw new ResourceException("Invalid argument is specified.");
		}

		int errorcode = LibmSensorDLL.LibSensor.CSSG2H_SetHumanDetectOnOff(hidhandle, enableValue);
		return (errorcode == 0);
	}

	@Override
	public EcoViewSenseTime getEcoViewSenseTime() throws ResourceException {
		System.err.println("SwingSensorG2 doesn't support EcoViewSenseTime.");
		return null;
	}

	@Override
	public boolean setEcoViewSenseConfigurableTime(EcoViewSenseConfigurableTime ecoViewSenseConfigurableTime)
			throws ResourceException {
		System.err.println("SwingSensorG2 doesn't support EcoViewSenseTime.");
		return false;
	}

	@Override
	public EcoViewSenseConfigurableTime getEcoViewSenseConfigurableTime() throws ResourceException {
		System.err.println("SwingSensorG2 doesn't support EcoViewSenseTime.");
		return null;
	}
}

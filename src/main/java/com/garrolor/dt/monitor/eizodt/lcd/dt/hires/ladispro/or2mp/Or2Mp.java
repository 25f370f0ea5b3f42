/*
 * Device class for a monitor on the LaDisPro base, with a 1920x1080 panel, one input channel and
 * an empty video input list. The model name comes from the part number returned by getMlfb: the
 * constructor caches it in pn for getDeviceType, while getTypeString reads it again on each call.
 * GCT_SIZE sets both the reported GCT format and the programming size. LUT data goes through
 * Or2MpLutAccessCallback, and flash access is a LaDisProFlashAccess built with the value of
 * isBypassSupported.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.or2mp;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.VideoInput;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.AbstractLaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProFlashAccess;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Or2Mp extends AbstractLaDisPro {

	/**
	 * Shared by getGctFormat and getGctSizeForProgramming, so the reported table size and the
	 * programmed size stay equal.
	 */
	private static final int GCT_SIZE = 256;

	private static final String PN_EX271W = "6GF6270-0LA01";
	private static final String PN_EX270W = "6GF6270-0LA00";
	private static final String PN_EX27X = "6GF6270";

	/**
	 * Part number read once in the constructor; it stays null if that read throws, because the
	 * exception is dropped.
	 */
	private String pn;

	public Or2Mp(final Or2MpSetting commDeviceSetting) {
		super(commDeviceSetting);
		try {
			pn = getMlfb();
		} catch (ResourceException e) {}
	}

	@Override
	public final List<VideoInput> getAvailableVideoInputs() {
		return Collections.emptyList();
	}

	@Override
	public final String getDeviceType() throws ResourceException {
		// Null means the constructor's read failed, and in that case this method returns "EX270W"
		// rather than "Unknown".
		if (pn == null) {
			return "EX270W";
		}
		else {
			String typestring = "Unknown";
			// The exact numbers are tested before the prefix test because both contain PN_EX27X;
			// for example, "6GF6270-0LA02" matches neither exactly and yields "EX27X", and a
			// number without the prefix yields "Unknown".
			if (PN_EX271W.equals(pn)) {
				typestring = "EX271W";
			}
			else if (PN_EX270W.equals(pn)) {
				typestring = "EX270W";
			}
			else if (pn.contains(PN_EX27X)) {
				typestring = "EX27X";
			}
			return typestring;
		}
	}

	@Override
	public final FrontSensor getFrontSensor() throws ResourceException {
		return null;
	}

	@Override
	public final GctFormat getGctFormat() throws ResourceException {
		return new GctFormat(GCT_SIZE, GctOutputDepth._9DOT5BIT);
	}

	@Override
	public final int getNumberOfInputChannels() {
		return 1;
	}

	/**
	 * Get a list of {@link Timing} objects, usable for transferring test patterns via the defined timings.
	 *
	 * @return a list of {@link Timing}s
	 */
	@Override
	public final List<Timing> getTimingsForTestPatternDataTransfer() {
		int horizontalResolution = 1920;
		int verticalResolution = 1080;

		// Fixed at 1920x1080 to match doGetNativePanelResolution; the three timings differ only in
		// their last argument.
		List<Timing> timingList = new ArrayList<>(3);
		timingList.add(new Timing(horizontalResolution, verticalResolution, 60, 32));
		timingList.add(new Timing(horizontalResolution, verticalResolution, 60, 24));
		timingList.add(new Timing(horizontalResolution, verticalResolution, 60, 8));

		return timingList;
	}

	@Override
	protected HiresLutAccess.HiresLutAccessCallback createLutAccessCallback() throws ResourceException {
		return new Or2MpLutAccessCallback();
	}

	@Override
	public final String getTypeString() throws ResourceException {
		// Unlike getDeviceType, a failed read or a null part number gives "Unknown" here, and the
		// part number is read fresh on every call.
		String typestring = "Unknown";
		try {
			String pn = getMlfb();

			if (PN_EX271W.equals(pn)) {
				typestring = "EX271W";
			}
			else if (PN_EX270W.equals(pn)) {
				typestring = "EX270W";
			}
			else if (pn != null && pn.contains(PN_EX27X)) {
				typestring = "EX27X";
			}
		} catch (ResourceException e) {}

		return typestring;
	}

	@Override
	protected final Rectangle doGetNativePanelResolution() {
		return new Rectangle(1920, 1080);
	}

	@Override
	protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
		return new EizoDtSingleModeLcdType[] { EizoDtSingleModeLcdType.OR_2MP };
	}

	@Override
	protected final int getGctSizeForProgramming() {
		return GCT_SIZE;
	}

	@Override
	public boolean isRegisterEvenError() {
		return true;
	}

	@Override
	public boolean isRegisterOddError() {
		return false;
	}

	@Override
	public boolean isRegisterSecondCycle() {
		return false;
	}

	@Override
	protected FlashAccess doCreateFlashAccess(EizoDtHiResProtocol eizoDtHiResProtocol, Register<Integer> register) {
		// isBypassSupported() returns false in this class, so false is what the flash access
		// receives here.
		return new LaDisProFlashAccess(eizoDtHiResProtocol, register, isBypassSupported(), getVersionProvider());
	}

	@Override
	protected Collection<Register<?>> doGetRegisters(final HardwareSpecification hardwareSpecification, final EizoDtHiResProtocol protocol) {
		return null;
	}

	@Override
	public boolean isOsdSupported() {
		return true;
	}

	@Override
	public boolean isBypassSupported() {
		return false;
	}
}

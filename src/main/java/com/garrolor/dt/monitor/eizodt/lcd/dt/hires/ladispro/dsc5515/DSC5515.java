/*
 * Describes a 3840 by 2160 monitor model to the 8 MP compatible base with mostly fixed answers:
 * six video inputs, a 1024-entry GCT, and all three register flags false. The GCT size and format
 * also feed the LUT access callback, together with whether the monitor is a color model. The
 * test-pattern timings are derived from getNativePanelResolution rather than from fixed numbers.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc5515;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.VideoInput;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.DefaultHiresLutAccessCallback;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.hirescompatible8Mp.AbstractHiResCompatible8Mp;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DSC5515 extends AbstractHiResCompatible8Mp {
	/**
	 * Used for the GCT format, the LUT callback and the programming size, so all three agree.
	 */
	private static final int GCT_SIZE = 1024;

	public DSC5515( AbstractHiresSetting commDeviceSetting ) {
		// The base receives the name DSC 5515-DC, while getTypeString and getDeviceType both
		// return LX550W.
		super( commDeviceSetting, "DSC 5515-DC" );
	}

	@Override
	public final GctFormat getGctFormat() {
		return new GctFormat( GCT_SIZE, GctOutputDepth._8D4BIT );
	}

	@Override
	public final boolean isBypassSupported() {
		return true;
	}

	@Override
	protected final HiresLutAccess.HiresLutAccessCallback createLutAccessCallback() {
		// The callback gets the table size, a flag that is true only when the monitor color type
		// is COLOR (any other type gives false), and a fresh format from getGctFormat.
		return new DefaultHiresLutAccessCallback( GCT_SIZE, getMonitorColorType() == ColorType.COLOR, getGctFormat() );
	}

	@Override
	protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
		return new EizoDtSingleModeLcdType[]{EizoDtSingleModeLcdType.DSC5515};
	}

	@Override
	public List<VideoInput> getAvailableVideoInputs() {
		List<VideoInput> lstResult = new ArrayList<VideoInput>();

		lstResult.add( VideoInput.DVI_1 );
		lstResult.add( VideoInput.DVI_2 );
		lstResult.add( VideoInput.DPORT_1 );
		lstResult.add( VideoInput.DPORT_2 );
		lstResult.add( VideoInput.HDMI_1 );
		lstResult.add( VideoInput.HDMI_2 );

		return lstResult;
	}

	@Override
	public String getTypeString() throws ResourceException {
		return "LX550W";
	}

	@Override
	public boolean isRegisterEvenError() {
		return false;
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
	public List<Timing> getTimingsForTestPatternDataTransfer() {
		// Width and height come from getNativePanelResolution, so the timings follow whatever that
		// returns instead of repeating 3840 and 2160.
		Rectangle rectNative = getNativePanelResolution();
		int intWidth = rectNative.width;
		int intHeight = rectNative.height;

		List<Timing> lstResult = new ArrayList<Timing>( 3 );

		// Each timing uses the same width and height at 60; only the last argument changes, from
		// 32 to 24 to 8, in that order.
		lstResult.add( new Timing( intWidth, intHeight, 60, 32 ) );
		lstResult.add( new Timing( intWidth, intHeight, 60, 24 ) );
		lstResult.add( new Timing( intWidth, intHeight, 60, 8 ) );

		return lstResult;
	}

	@Override
	public FrontSensor getFrontSensor() throws ResourceException {
		return null;
	}

	@Override
	public String getDeviceType() throws ResourceException {
		return "LX550W";
	}

	@Override
	protected Rectangle doGetNativePanelResolution() {
		// A fixed 3840 by 2160 panel size.
		return new Rectangle( 3840, 2160 );
	}

	@Override
	protected int getGctSizeForProgramming() {
		return GCT_SIZE;
	}

	@Override
	public boolean isOsdSupported() {
		return true;
	}

	@Override
	protected Collection<Register<?>> doGetRegisters( HardwareSpecification hardwareSpecification, EizoDtHiResProtocol protocol ) {
		return null;
	}
}

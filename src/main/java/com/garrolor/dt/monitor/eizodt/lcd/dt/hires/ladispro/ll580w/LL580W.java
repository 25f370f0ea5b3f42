/*
 * Describes a monitor model with a 3840x2160 panel and two DVI inputs, on top of
 * AbstractECB160xMonitor, which calls the protected hooks here for panel size, GCT depth, expected
 * type and resolution readout. The channel count of two sets the input list length and the factor
 * in readHorizontalResolution, so the two must change together. getMonitorSpec and
 * getTimingsForTestPatternDataTransfer both build on getNativePanelResolution, and each call makes
 * new objects. OSD and bypass are reported as unsupported, and both type names are the fixed text
 * "LL580W".
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ll580w;

import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.monitor.feature.LUTSpec;
import com.garrolor.dt.commons.monitor.feature.MonitorSpec;
import com.garrolor.dt.commons.monitor.feature.PanelSpec;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.VideoInput;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ecb160x.AbstractECB160xMonitor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of EizoDtHiResLcd for device LL580W
 */
public class LL580W extends AbstractECB160xMonitor {

	/**
	 * Ctor.
	 *
	 * @param commDeviceSetting {@link com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ll580w.LL580WSetting}
	 */
	public LL580W(final AbstractHiresSetting commDeviceSetting) {
		super(commDeviceSetting);
	}

	@Override
	public final int getNumberOfInputChannels() {
		// Also the multiplier in readHorizontalResolution, so changing it changes the width that
		// method reports.
		return 2;
	}

	@Override
	public final MonitorSpec getMonitorSpec() {
		// The panel's maximum driving level and both LUT specs take the same _8D4BIT depth from
		// getGctOutputDepth.
		GctOutputDepth gctOutputDepth = getGctOutputDepth();
		Rectangle nativePanelResolution = getNativePanelResolution();
		// Only width and height are copied, and the Rectangle's origin is dropped.
		Dimension panelResolution =
				new Dimension(nativePanelResolution.width, nativePanelResolution.height);
		PanelSpec panelSpec = new PanelSpec(panelResolution, gctOutputDepth.getMaxAbsoluteDrivingLevel());
		LUTSpec lutSpec8Bit = new LUTSpec(8, 0, gctOutputDepth);
		LUTSpec lutSpec10Bit = new LUTSpec(10, 0, gctOutputDepth);
		return new MonitorSpec(panelSpec, lutSpec8Bit, lutSpec10Bit);
	}

	@Override
	public List<VideoInput> getAvailableVideoInputs() {
		List<VideoInput> availableVideoInputs = new ArrayList<>();
		availableVideoInputs.add(VideoInput.DVI_1);
		availableVideoInputs.add(VideoInput.DVI_2);
		return availableVideoInputs;
	}

	@Override
	public String getTypeString() throws ResourceException {
		return "LL580W";
	}

	@Override
	public Rectangle getNativePanelResolution() {
		return new Rectangle(3840, 2160);
	}

	@Override
	public List<Timing> getTimingsForTestPatternDataTransfer() {
		Rectangle nativePanelResolution = getNativePanelResolution();
		int horizontalResolution = nativePanelResolution.width;
		int verticalResolution = nativePanelResolution.height;

		List<Timing> timingList = new ArrayList<>(3);
		// Three timings at the full native size that differ only in their last argument, listed in
		// this order.
		timingList.add(new Timing(horizontalResolution, verticalResolution, 60, 32));
		timingList.add(new Timing(horizontalResolution, verticalResolution, 60, 24));
		timingList.add(new Timing(horizontalResolution, verticalResolution, 60, 8));

		return timingList;
	}

	/**
	 * @return null
	 * @throws ResourceException
	 */
	@Override
	public FrontSensor getFrontSensor() throws ResourceException {
		return null;
	}

	/**
	 * @return 3840x2160
	 */
	@Override
	protected Rectangle doGetNativePanelResolution() {
		return new Rectangle(3840, 2160);
	}

	@Override
	protected GctOutputDepth getGctOutputDepth() {
		return GctOutputDepth._8D4BIT;
	}

	@Override
	protected EizoDtSingleModeLcdType[] getExpectedTypes() {
		return new EizoDtSingleModeLcdType[] { EizoDtSingleModeLcdType.LL580W };
	}

	@Override
	protected final int readHorizontalResolution() throws ResourceException {
		// Scales the width read by the superclass by the channel count; for example, a read of
		// 1920 becomes 1920 * 2 = 3840, which matches the native panel width.
		return super.readHorizontalResolution() * getNumberOfInputChannels();
	}

	@Override
	public boolean isOsdSupported() {
		return false;
	}

	@Override
	public boolean isBypassSupported() {
		return false;
	}

	@Override
	public String getDeviceType() throws ResourceException {
		return "LL580W";
	}
}

package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.comm.serialport.SerialPort;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.ManualResetRequiredException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.InternalTestpattern;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwarePatternGeneratorProvider;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractPixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DisplayCapability;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.SDK2OperationProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.SystemVariableProtocol;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The Class AbstractRevEDisplay.
 */
public abstract class AbstractRevEDisplay extends AbstractPixwareSdk2Monitor implements PixwareSdk2RevEMonitor {

	/**
	 * Re-entry guard for setSerialInterfaceEnabled; true only while a write is in progress on this
	 * instance.
	 */
	private boolean changingSerialInterface;
	private GctFormat gctFormat;
	private Map<InternalTestpattern, Long> internalTestpatternMap;
	private Map<Long, PixwareVideoSource> videoSourceMap;

	/**
	 *
	 * Instantiates a new abstract rev e display.
	 *
	 * @param commSetting
	 *            the comm setting
	 */
	public AbstractRevEDisplay(AbstractRevEDisplaySetting commSetting) {
		super(commSetting);
	}

	@Override
	protected final PatternGeneratorProvider createPatternGeneratorProvider() throws ResourceException {
		return new PixwarePatternGeneratorProvider(this, getColorDepth());
	}

	/**
	 * Do check connection of the Pixware.
	 * 
	 * @throws ResourceException
	 */
	@Override
	protected final void doCheckConnectionPixware() throws ResourceException {
		// does nothing except checking for IOExceptions
		getNumberRegister(RegisterIdent.SERIAL_INTERFACE_ENABLED).read(0);
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractPixwareSdk2Monitor#extendSdk2HardCodedRegisters()
	 */
	@Override
	protected final List<Register<?>> extendSdk2HardCodedRegisters() {
		List<Register<?>> result = new ArrayList<Register<?>>();
		// Operation number is 1092 plus the offset, so 1092 + 0x400 = 2116; the value range is 0
		// to 1.
		result.add(new DefaultNumberRegister(new DefaultNumberRegisterProperties(1092 + getOperationNumberOffset(), getCommProtocol(SDK2OperationProtocol.class), Long.valueOf(0L), Long.valueOf(1L), (int) 1L, false, true, null), RegisterIdent.SERIAL_INTERFACE_ENABLED));
		return result;
	}

	/**
	 * Gets the color temperature normal value.
	 * 
	 * @return the color temperature normal value
	 */
	@Override
	protected final long doGetColorTemperatureNormalValue() {
		// Colour models use 1 as the normal value; grayscale and any other type fall back to 0.
		switch (getMonitorColorType()) {
		case COLOR:
			return 1L;
		case GRAYSCALE:
		default:
			return 0L;
		}
	}

	/**
	 * Gets the internal testpattern map.
	 * 
	 * @return the internal testpattern map
	 * @throws NoSuchElementException
	 *             the no such element exception
	 * @throws ResourceException
	 *             the resource exception
	 */
	@Override
	protected final Map<InternalTestpattern, Long> getInternalTestpatternMap() throws NoSuchElementException, ResourceException {
		// Built once and reused; LinkedHashMap keeps the insertion order of the patterns.
		if (internalTestpatternMap == null) {
			internalTestpatternMap = new LinkedHashMap<InternalTestpattern, Long>(5);
			internalTestpatternMap.put(InternalTestpattern.REMOVE_TESTPATTERN, 0L);
			internalTestpatternMap.put(InternalTestpattern.COLORBARS, 1L);
			internalTestpatternMap.put(InternalTestpattern.GRAYBARS, 3L);
			// the calibration picture is only offered if the bitmap selection range reaches it
			if (((NumberRegister) getRegister(RegisterIdent.BITMAP_DRAW_SELECT)).getMaxValue() > 3L) {
				internalTestpatternMap.put(InternalTestpattern.CALIBRATION_PICTURE, 4L);
			}
		}
		return internalTestpatternMap;
	}

	/**
	 * Gets the operation number offset.
	 * 
	 * @return the operation number offset
	 */
	@Override
	protected final int getOperationNumberOffset() {
		// Added to hard-coded operation numbers; for example, 1092 becomes 2116.
		return 0x400;
	}

	@Override
	protected List<RegisterItemGroup> getRegisterItemGroups() throws ResourceException {
		// RevE groups are appended after the superclass groups; exactly one of the two ADC groups
		// is added, chosen by display capability.
		List<RegisterItemGroup> result = super.getRegisterItemGroups();
		result.add(new Sdk22eMemoryRegisterItemGroup());
		if (getDisplayCapabilities().contains(DisplayCapability.HAS_ADC_X98023)) {
			result.add(new AdcX98023RegisterItemGroup());
		} else {
			result.add(new AdcAd9888RegisterItemGroupRevE());
		}
		result.add(new RevERegisterItemGroup());
		result.add(new EventRegisterItemGroupRevE());
		result.add(new LutRegisterItemGroupRevE());
		return result;
	}

	@Override
	public final String getFlasherFileName() {
		return "flasher_sdk2.2e.hex";
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.PixwareSdk2RevEMonitor#getGctFormat()
	 */
	@Override
	public final GctFormat getGctFormat() throws ResourceException {
		// Created on first call and reused afterwards.
		if (gctFormat == null) {
			gctFormat = new GctFormat(65, GctOutputDepth._10BIT);
		}
		return gctFormat;
	}

	/**
	 * Gets the lut access.
	 * 
	 * @return the lut access
	 * @throws ResourceException
	 */
	@Override
	public final RevELutAccess getLutAccess() throws ResourceException {
		// A new access object is returned on every call.
		return new RevELutAccess(this);
	}

	@Override
	protected final int getSystemVariableOffset() {
		// First system variable read by isDisplayingPicture; 0x0028 is 40.
		return 0x0028;
	}

	/**
	 * Checks the system variable block of each available primary video source.
	 * 
	 * @return true if any of them holds a positive value
	 * @throws ResourceException 
	 */
	@Override
	public final boolean isDisplayingPicture() throws ResourceException {
		// One 16-wide block per primary source. For example, 2 sources read numbers 40 and 56.
		// With no sources, nothing is read and the result is false.
		final int videoSourceCount = getAvailablePrimaryVideoSources().size();
		final SystemVariableProtocol protocol = getCommProtocol(SystemVariableProtocol.class);
		final int blockSize = 16;
		final int offset = getSystemVariableOffset();
		for (int number = offset; number < offset + (videoSourceCount * blockSize); number += blockSize) {
			byte[] value = protocol.readSystemVariable(number);
			int intValue = new Word(value, true).intValue();
			// Stops at the first positive value, so later blocks are not read.
			if (intValue > 0) {
				LogHelper.debug(this, "SystemVariable %s = %s", number, intValue);
				return true;
			}
		}
		return false;
	}

	@Override
	protected final void onLeaseComm() throws ResourceException {
		// The serial interface is switched on whenever communication is leased.
		setSerialInterfaceEnabled(true);
	}

	/**
	 * Reset display.
	 *
	 * @param doWait the do wait
	 * @throws ResourceException the resource exception
	 * @throws ManualResetRequiredException if the display is not reachable after waiting for the reset
	 */
	@Override
	public final void resetDisplay(boolean doWait) throws ResourceException, ManualResetRequiredException {
		LogHelper.debug(this, "Resetting %s ...", getDeviceName());
		// Sends the warm start. Without doWait, the method returns right after this write.
		getRegister(RegisterIdent.WARMSTART).write(null);
		if (doWait) {
			waitForDisplayingPicture();
			// The connection is checked only after the picture wait; failing it means the display
			// needs a manual reset.
			if (!checkConnection()) {
				throw new ManualResetRequiredException();
			}
		}
	}

	@Override
	public final void setSerialInterfaceEnabled(final boolean state) throws ResourceException {
		// A nested call made while a write is running returns without writing. The flag is cleared
		// in finally, so an exception does not leave it set.
		if (!changingSerialInterface) {
			changingSerialInterface = true;
			try {
				getNumberRegister(RegisterIdent.SERIAL_INTERFACE_ENABLED).setValue(state ? 1L : 0L);
			} finally {
				changingSerialInterface = false;
			}
		}
	}

	/**
	 * Disables the serial interface of all RevE monitors on the same physical
	 * serial port, or only of this monitor if it is not connected via a serial
	 * port or was not found on that port.
	 * 
	 * @param state
	 *            not evaluated
	 * @throws ResourceException
	 */
	@Override
	public final void setSerialInterfaceForAllMonitorsOnSameComm(final boolean state) throws ResourceException {
		// Not on a serial port, so only this monitor is handled. The state argument is ignored on
		// every path, and the interface is always disabled.
		if (!SerialPort.class.isAssignableFrom(getCommSetting().getCommClass())) {
			// The result is discarded; on every path this call comes before the disable.
			isTurboProtocolSupported();
			setSerialInterfaceEnabled(false);
			return;
		}
		// Every monitor registered on the same physical serial port, including this one when it
		// was found there.
		Collection<Monitor> containedMonitors = MonitorManagerBean
				.getInstance()
				.getMonitorsByPhysicalCommPortIdAndType(
						getCommSetting().getPhysicalPortId(),
						SerialPort.class);
		boolean providingDeviceAdapted = false;
		for (Monitor monitor : containedMonitors) {
			// Only RevE monitors are switched; other monitors on the port are left alone.
			if (monitor instanceof PixwareSdk2RevEMonitor) {
				final PixwareSdk2RevEMonitor toFlashMonitor = (PixwareSdk2RevEMonitor) monitor;
				toFlashMonitor.isTurboProtocolSupported();
				toFlashMonitor.setSerialInterfaceEnabled(false);
				if (toFlashMonitor.equals(this)) {
					providingDeviceAdapted = true;
				}
			}
		}
		// If this monitor was missing from the port list, it is still disabled on its own after
		// logging.
		if (!providingDeviceAdapted) {
			LogHelper.error(this, "Providing device was not in list for Comm " + getCommSetting().getPhysicalPortId() + "!");
			isTurboProtocolSupported();
			setSerialInterfaceEnabled(false);
		}
	}

	/**
	 * Gets the video source map..
	 * 
	 * @return the video source map
	 */
	@Override
	protected final Map<Long, PixwareVideoSource> getVideoSourceMap() {
		// Built once; maps input values 0 to 4 to five video sources.
		if (videoSourceMap == null) {
			videoSourceMap = new HashMap<Long, PixwareVideoSource>();
			videoSourceMap.put(Long.valueOf(0L), PixwareVideoSource.VGA_01);
			videoSourceMap.put(Long.valueOf(1L), PixwareVideoSource.DVI_DIGITAL_01);
			videoSourceMap.put(Long.valueOf(2L), PixwareVideoSource.COMP_VIDEO_01);
			videoSourceMap.put(Long.valueOf(3L), PixwareVideoSource.SUPER_VIDEO_01);
			videoSourceMap.put(Long.valueOf(4L), PixwareVideoSource.DVI_ANALOG_01);
		}
		return videoSourceMap;
	}

}

/*
 * Supplies the board-specific constants that the Pixware SDK2 monitor base asks for: a 33-entry,
 * 8-bit gamma format, test pattern codes, operation number and system variable offsets, and three
 * extra register groups. The gamma format and the test pattern map are built on first use and then
 * cached in fields. The LUT accessor is created anew on each call. Whether a picture is shown is
 * judged from the vertical frequency register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.InternalTestpattern;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractPixwareSdk2Monitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractRevBDisplay extends AbstractPixwareSdk2Monitor implements PixwareSdk2RevBMonitor {

	private GctFormat gctFormat;
	/**
	 * Filled by getInternalTestpatternMap on first call. It is a LinkedHashMap, so iteration
	 * follows insertion order: REMOVE_TESTPATTERN, COLORBARS, BLACK, WHITE, GRAYBARS.
	 */
	private Map<InternalTestpattern, Long> internalTestpatternMap;

	public AbstractRevBDisplay(
			AbstractRevBDisplaySetting commDeviceSetting) {
		super(commDeviceSetting);
	}

	@Override
	public final GctFormat getGctFormat() throws ResourceException {
		if (gctFormat == null) {
			gctFormat = new GctFormat(33, GctOutputDepth._8BIT);
		}
		return gctFormat;
	}

	@Override
	public final LutAccess getLutAccess() throws ResourceException {
		return new RevBLutAccess(this);
	}

	@Override
	public final boolean isDisplayingPicture() throws ResourceException {
		// Any vertical frequency above zero counts as a picture; zero or a negative value gives
		// false.
		if (getNumberRegister(RegisterIdent.VERTICAL_FREQUENCY).getValue().longValue() > 0l) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected final void doCheckConnectionPixware() throws ResourceException {
		// Reads bit 0 of the capabilities register only to exercise the link, and the value is
		// discarded; a failed read surfaces as ResourceException.
		getBitRegister(RegisterIdent.DISPLAY_CAPABILITIES).read(0);
	}

	@Override
	protected final List<Register<?>> extendSdk2HardCodedRegisters() {
		return new ArrayList<>();
	}

	@Override
	protected final long doGetColorTemperatureNormalValue() {
		return 0;
	}

	@Override
	protected final Map<InternalTestpattern, Long> getInternalTestpatternMap() {
		if (internalTestpatternMap == null) {
			internalTestpatternMap = new LinkedHashMap<>(5);
			internalTestpatternMap.put(InternalTestpattern.REMOVE_TESTPATTERN, 0l);
			internalTestpatternMap.put(InternalTestpattern.COLORBARS, 1l);
			internalTestpatternMap.put(InternalTestpattern.BLACK, 3l);
			internalTestpatternMap.put(InternalTestpattern.WHITE, 7l);
			internalTestpatternMap.put(InternalTestpattern.GRAYBARS, 8l);
		}
		return internalTestpatternMap;
	}

	@SuppressWarnings("static-method")
	@Override
	protected final int getOperationNumberOffset() {
		return 0x400;
	}

	@Override
	protected List<RegisterItemGroup> getRegisterItemGroups() throws ResourceException {
		List<RegisterItemGroup> list = super.getRegisterItemGroups();
		// Appends to the list the superclass returns, so that list must be mutable. The added
		// groups supply the ADC registers, vertical position, blue screen and RGB min/max, and the
		// three LUT channels that RevBLutAccess reads.
		list.add(new AdcAd9888RegisterItemGroupRevB());
		list.add(new RevBRegisterItemGroup());
		list.add(new RevBMemoryRegisterItemGroup());
		return list;
	}

	@Override
	protected final int getSystemVariableOffset() {
		return 35;
	}

}

/*
 * Models the SE361 display on the Pixware Cobalt display base. The base receives the setting, the
 * value 0xB000 and the accepted hardware versions. State is read and written through registers
 * looked up by ident, such as connected sources, layout format, serial number and whether ADC
 * calibration is possible; most of these are built in Se361RegisterGroup. getRegisterItemGroups
 * extends the base list with the two SE361 groups, and adds a backlight group only when a
 * backlight exists. Layout changes can optionally block for 1400 ms afterwards.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se361;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.api.SerialNumberHxRegister;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplay;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltBacklightRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltDisplayLayout;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltVideoSourceAdapter;

import java.util.Collection;
import java.util.List;

public class SE361 extends AbstractPixwareCobaltDisplay {

	/**
	 * The hardware version accepted when the one-argument constructor is used.
	 */
	public static final int HARDWARE_VERSION = 2;

	/**
	 * Created once per instance during field initialization with this as its display, and handed
	 * out by getVideoSourceAdapter.
	 */
	private final CobaltVideoSourceAdapter videoAdapter = new CobaltVideoSourceAdapter(this);

	public SE361(SE361Setting setting) {
		this(setting, HARDWARE_VERSION);
	}
	
	/**
	 * Called with no versions, the varargs reach the base as an empty array.
	 */
	public SE361(SE361Setting setting, int... hardwareVersions) {
		super(setting, 0xB000, hardwareVersions); // 0xB000 = 45056
	}

	@Override
	protected final void onLeaseComm() {
		// nothing for SE361.
	}

	public final Collection<PixwareVideoSource> getConnectedVideoSources() throws ResourceException {
		// Maps the active bits of the register built from parameter 151 onto PixwareVideoSource
		// values.
		return getBitRegister(RegisterIdent.AVAILABLE_SOURCES_AT_RUNTIME_EXCEPT_OF_SVIDEO).getActiveValues(PixwareVideoSource.values());
	}

	@Override
	public final String getDefaultDeviceType() {
		return "LX470W";
	}

	public final CobaltDisplayLayout getDisplayLayout() throws ResourceException {
		// The number in parameter 148 is converted to a layout through
		// CobaltDisplayLayout.fromValue.
		return CobaltDisplayLayout.fromValue(getNumberRegister(RegisterIdent.EXTENDED_LAYOUT_FORMAT).getValue().longValue());
	}

	@Override
	public final GctFormat getGctFormat() {
		return new GctFormat(1024, GctOutputDepth._12BIT);
	}

	@Override
	public final ColorType getMonitorColorType() {
		return ColorType.COLOR;
	}

	@Override
	public final PixwareVideoSource getPixwareVideoSource() throws ResourceException {
		return getVideoSourceAdapter().getPixwareVideoSource();
	}

	@Override
	public final String getSerialNumberString() throws ResourceException {
		SerialNumberHxRegister register = getRegister(SerialNumberHxRegister.class, RegisterIdent.SERIAL_NUMBER);
		return register.getValue().getValue();
	}

	@Override
	public final String getTypeIdentifier() throws ResourceException {
		return getDeviceType();
	}

	@Override
	public final CobaltVideoSourceAdapter getVideoSourceAdapter() {
		return videoAdapter;
	}
	
	@Override
	public final boolean isADCCalibrationPossible() throws ResourceException {
		// Parameter 130 is read through read() rather than getValue(). Only 1 means possible, and
		// the same value gates the writeability of the ADC offset and gain registers.
		long value = getNumberRegister(RegisterIdent.ADC_CALIBRATION_POSSIBLE).read().longValue();
		if (value == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public final void setDisplayLayout(CobaltDisplayLayout displayLayout) throws ResourceException {
		// Writes the layout's number into parameter 148; no delay is applied here.
		getNumberRegister(RegisterIdent.EXTENDED_LAYOUT_FORMAT).setValue(displayLayout.getLayoutNumber());
	}

	public final void setDisplayLayout(CobaltDisplayLayout displayLayout, boolean waitUntilRelaySwitches) throws ResourceException {
		setDisplayLayout(displayLayout);
		
		if (waitUntilRelaySwitches) {
			// give the monitor time to apply the new layout.
			ThreadHelper.uninterruptableSleep(1400);
		}
	}

	@Override
	protected final int getCalibrationDataOffset() {
		return 0x8800; // 34816
	}
	
	@Override
	protected List<RegisterItemGroup> getRegisterItemGroups() throws ResourceException {
		// Appends to the list returned by the base class, so that list must be modifiable.
		List<RegisterItemGroup> groups = super.getRegisterItemGroups();
		groups.add(new DefaultSe361RegisterGroup());
		groups.add(new Se361RegisterGroup());
		Backlight backlight = getBacklight();
		// If getBacklight returns null, no backlight register group is added.
		if (backlight != null) {
			groups.add(new CobaltBacklightRegisterGroup(getClass()));
		}
		return groups;
	}
	
}

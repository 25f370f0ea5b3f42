/*
 * Checks that the operating system EDID list on Linux follows what the installed Simulation
 * supplies. With no EDID, no display is reported. With the default one there is a single EDID
 * bound to the first display number, carrying that display's rectangle, vendor and monitor name,
 * and the EDID-to-display map holds the same pairing.
 */
package com.garrolor.dt.commons.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.stubs.Simulation;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The OS EDIDs that screen mapping rests on, read on Linux through the X RandR "EDID" output
 * property (the Xvfb display of the build has none; the stand-ins show their first monitor on
 * display 0).
 */
class SystemDeviceInfoLinuxTest {

	/**
	 * Uninstalls the simulation after each test so later tests never see its monitor.
	 */
	@AfterEach
	void resetSimulation() {
		Simulation.install(null);
	}

	@Test
	void displaysReportTheEdidOfTheirMonitor() {
		// Taken before any simulation is installed, as the display the default EDID is expected to
		// belong to.
		final DisplayNumber display0 = PlatformFunctions.getDisplayNumbers()[0];

		// no EDID on the X server: no display is reported, not a display with an empty EDID
		Simulation.install(new Simulation());
		assertTrue(OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdidList().isEmpty());

		Simulation.install(Simulation.createDefault());
		final List<EDIData> edids = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdidList();
		assertEquals(1, edids.size());
		final EDIData edid = edids.get(0);
		assertEquals(display0, edid.getDisplayNumber());
		assertEquals(PlatformFunctions.getRectangleForDisplayNumber(display0), edid.getRectangle());
		assertEquals("EGD", edid.getStringFromEDIDItem(EDIDItem.VENDOR_ID));
		assertEquals("DSC3012", edid.getMonitorName());
		final Map<EDIData, DisplayNumber> edidMap = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdid();
		assertEquals(Map.of(edid, display0), edidMap);
	}
}

/*
 * Each test installs the default simulation, asks a fresh EizoMonitorDevice for the monitors on
 * one bus and checks what comes back; findOne also records the list so the clean-up can close
 * those monitors before the simulation is removed. The DDC test goes further, reading the EDID
 * over a leased comm and writing the backlight register to see the simulated panel follow.
 */
package com.garrolor.dt.autodetection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.device.controller.monitor_device.CommId;
import com.garrolor.dt.device.controller.monitor_device.EizoMonitorDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.monitor.SimulatedPanel;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Monitor detection of the device controller, run by the project's own classes down to the
 * native calls, against the simulated monitors in stubs/ (one on each bus).
 */
class SimulatedMonitorDetectionTest {

    /**
     * JUnit creates a new test instance for each test, so every test starts with its own device
     * controller.
     */
    private final EizoMonitorDevice monitors = new EizoMonitorDevice();

    private List<Monitor> found;

    @BeforeEach
    void connectSimulatedMonitors() {
        Simulation.install(Simulation.createDefault());
    }

    @AfterEach
    void disconnect() {
        // Null when a test did not get as far as asking for monitors, and then nothing is closed.
        if (found != null) {
            monitors.closeEizoMonitor(found);
        }
        // Removes the simulation so the next test starts with a fresh one.
        Simulation.install(null);
    }

    private Monitor findOne(CommId commId) {
        found = monitors.getEizoMonitor(commId);
        // The message lists what was found, so a wrong count shows the monitors themselves.
        assertEquals(1, found.size(), "monitors found on " + commId + ": " + found);
        return found.get(0);
    }

    @Test
    void knaUsbMonitorIsFoundWithItsSerialAndType() throws Exception {
        final Monitor monitor = findOne(CommId.COMM_ID_KNA_USB);
        assertEquals("RX350", monitor.getDeviceType());
        assertEquals("21030001", monitor.getSerialNumberString());
        assertEquals("USB", monitor.getCommSetting().getCommType());
    }

    @Test
    void egdUsbMonitorIsFoundWithItsSerial() throws Exception {
        final Monitor monitor = findOne(CommId.COMM_ID_EGD_USB);
        assertEquals("DSC3012", monitor.getDeviceType());
        assertFalse(monitor.getSerialNumberString().isEmpty());
        assertEquals("USB", monitor.getCommSetting().getCommType());
    }

    @Test
    void ddcMonitorIsFoundWithItsEdidAndItsBacklightRegisterDrivesTheScreen() throws Exception {
        final Monitor monitor = findOne(CommId.COMM_ID_DDC);
        assertEquals("DSC3012", monitor.getDeviceType());
        assertFalse(monitor.getSerialNumberString().isEmpty());
        // Leased for the monitor's own comm setting and released in finally, so a failing
        // assertion does not keep the comm.
        final Comm comm = CommManagerFactory.getCommManager().leaseComm(monitor.getCommSetting());
        try {
            // The lease for a DDC monitor is expected to be a DDC comm, from which the EDID is
            // read at the default address.
            final EDIData edid = new EDIData(((DDC) comm).readEdid(DDC.DEFAULT_EDID_ADDRESS));
            assertEquals("EGD", edid.getProductIdentification().getVendorID());
            assertEquals("0210", edid.getProductIdentification().getModelNumber());
        } finally {
            CommManagerFactory.getCommManager().releaseComm(comm);
        }

        // the brightness bar of the device controller sets this register
        final NumberRegister backlight = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
        assertEquals(767L, backlight.getValue().longValue());
        // With a maximum of 1023, as the later checks expect, integer division gives 1023 / 2 =
        // 511.
        backlight.setValue(Long.valueOf(backlight.getMaxValue() / 2));
        final SimulatedPanel panel = Simulation.get().getPanels().get(2);
        // The test expects the panel at index 2 to be the one on the DDC bus; 511 / 1023 is about
        // 0.4995.
        assertEquals(511.0 / 1023, panel.getBacklight(), 1e-9);
        assertEquals(511L, backlight.read().longValue());
    }

    @Test
    void egdRs232MonitorIsFoundOnTheSerialPort() throws Exception {
        // Skipped, not failed, when the serial port is missing or not writable.
        Assumptions.assumeTrue(new File("/dev/ttyS0").canWrite(), "needs the serial port /dev/ttyS0");
        final Monitor monitor = findOne(CommId.COMM_ID_EGD_RS232);
        assertEquals("DSC3012", monitor.getDeviceType());
        assertTrue(monitor.getCommSetting().getPhysicalPortId().endsWith("ttyS0"));
    }

    @Test
    void nothingIsFoundWhenNoMonitorIsConnected() {
        // Replaces the default simulation with an empty one; the clean-up still closes the empty
        // list and removes the simulation.
        Simulation.install(new Simulation());
        found = monitors.getEizoMonitor(CommId.COMM_ID_KNA_USB);
        assertTrue(found.isEmpty());
    }
}

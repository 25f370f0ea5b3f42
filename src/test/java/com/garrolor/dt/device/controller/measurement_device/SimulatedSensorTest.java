/*
 * Exercises EizoMeasurementDevice's find, measure and close cycle for each sensor kind against a
 * new Simulation per test. A sensor is found by its MDevId, plus a list of opened monitors for
 * sensors that sit in a monitor. It is then measured, compared with the simulated panel's
 * luminance to within 0.1 %, and closed. Panel 0 is the screen most sensors read; the KNA
 * monitor's screen is panel 1. The serial-port tests are skipped unless /dev/ttyS0 is writable.
 */
package com.garrolor.dt.device.controller.measurement_device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.device.controller.monitor_device.CommId;
import com.garrolor.dt.device.controller.monitor_device.EizoMonitorDevice;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.monitor.SimulatedPanel;
import com.garrolor.stubs.sensor.LibMdSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * The device controller's sensor jobs (find, measure, close) through the project's device
 * classes and the vendor library stand-ins, against the simulated sensors in stubs/.
 */
class SimulatedSensorTest {

    /**
     * JUnit creates a new test instance per test method, so this object is never shared between
     * tests.
     */
    private final EizoMeasurementDevice sensors = new EizoMeasurementDevice();

    private SimulatedPanel panel;

    @BeforeEach
    void connectSimulatedDevices() {
        Simulation.install(Simulation.createDefault());
        panel = Simulation.get().getPanels().get(0);
        // Every test starts with panel 0 at own level 1.0; tests that read another panel set its
        // level themselves.
        panel.setOwnLevel(1.0);
    }

    @AfterEach
    void disconnect() {
        Simulation.install(null);
    }

    /**
     * Fails unless the search returns exactly one sensor, naming the id in the message.
     */
    private MeasurementDevice findOne(MDevId id, List<Monitor> monitors) throws Exception {
        final List<MeasurementDevice> found = sensors.getEizoMeasurementDevice(id, monitors);
        assertEquals(1, found.size(), "sensors found for " + id);
        return found.get(0);
    }

    private void measureAndClose(MeasurementDevice sensor, SimulatedPanel screen) throws Exception {
        final LuminanceValue value = sensor.measure();
        // The tolerance is relative: 0.1 % of the panel's luminance.
        assertEquals(screen.luminance(), value.getCandelas(), screen.luminance() * 1e-3);
        // Closing must report success.
        assertTrue(sensors.closeEizoMeasurementDevice(sensor));
    }

    @ParameterizedTest
    @EnumSource(value = MDevId.class, names = { "MDEV_ID_CA210", "MDEV_ID_MAVOSPOT2", "MDEV_ID_LXCAN",
            "MDEV_ID_SWING_SENSOR_G2", "MDEV_ID_CDMON", "MDEV_ID_CDLUX", "MDEV_ID_UX2", "MDEV_ID_CHROMA5",
            "MDEV_ID_X2LIGHT", "MDEV_ID_EIZO" })
    void librarySensorOpensMeasuresTheScreenAndCloses(MDevId id) throws Exception {
        // An empty monitor list: these sensors are found without any monitor.
        measureAndClose(findOne(id, new ArrayList<Monitor>()), panel);
    }

    @Test
    void readingFollowsTheBacklight() throws Exception {
        final MeasurementDevice sensor = findOne(MDevId.MDEV_ID_CA210, new ArrayList<Monitor>());
        assertEquals("CA210001", sensor.getSerialNumberString());
        final double before = sensor.measure().getCandelas();
        // Halving the backlight must halve the reading: if the first reading is 200, the second
        // must be 100 within 0.2.
        panel.setBacklight(panel.getBacklight() / 2);
        assertEquals(before / 2, sensor.measure().getCandelas(), before * 1e-3);
        sensors.closeEizoMeasurementDevice(sensor);
    }

    @Test
    void unpluggedSensorIsNotFoundAndAnOpenOneStillCloses() throws Exception {
        final MeasurementDevice g2 = findOne(MDevId.MDEV_ID_SWING_SENSOR_G2, new ArrayList<Monitor>());
        // Unplugs every library sensor after the G2 was opened.
        for (LibMdSensor sensor : Simulation.get().getLibMdSensors()) {
            sensor.setConnected(false);
        }
        // A new search now finds nothing, and the open G2 reports no connection but still closes
        // successfully.
        assertTrue(sensors.getEizoMeasurementDevice(MDevId.MDEV_ID_CA210, new ArrayList<Monitor>()).isEmpty());
        assertFalse(g2.checkConnection());
        assertTrue(sensors.closeEizoMeasurementDevice(g2));
    }

    @Test
    void sensorsOfTheKnaMonitorMeasureItsScreen() throws Exception {
        final EizoMonitorDevice monitors = new EizoMonitorDevice();
        // Opens the KNA monitors, which carry the front, BioMetal and built-in sensors; finally
        // closes them even when an assertion fails.
        final List<Monitor> kna = monitors.getEizoMonitor(CommId.COMM_ID_KNA_USB);
        try {
            final SimulatedPanel knaScreen = Simulation.get().getPanels().get(1);
            // Panel 1 must be set as well, since the setup only touched panel 0.
            knaScreen.setOwnLevel(1.0);
            measureAndClose(findOne(MDevId.MDEV_ID_INTEGRATED_FRONT_SENSOR, kna), knaScreen);
            measureAndClose(findOne(MDevId.MDEV_ID_BIO_METAL_SENSOR, kna), knaScreen);
            // Found through the KNA monitors, yet its reading is checked against panel 0.
            final MeasurementDevice builtIn = findOne(MDevId.MDEV_ID_BUILTIN_SWING_SENSOR_G1, kna);
            assertEquals("G1000001", builtIn.getSerialNumberString());
            measureAndClose(builtIn, panel);
        } finally {
            monitors.closeEizoMonitor(kna);
        }
    }

    @Test
    void serialSensorsAreFoundOnTheSerialPort() throws Exception {
        // Without a writable /dev/ttyS0 the test is skipped, not failed.
        Assumptions.assumeTrue(new File("/dev/ttyS0").canWrite(), "needs the serial port /dev/ttyS0");
        final Simulation simulation = Simulation.createDefault();
        simulation.addSerialDevice("/dev/ttyS0", simulation.createSerialDevice("ls100"));
        Simulation.install(simulation);
        simulation.getPanels().get(0).setOwnLevel(1.0);
        measureAndClose(findOne(MDevId.MDEV_ID_LS100, new ArrayList<Monitor>()), simulation.getPanels().get(0));

        // Registers the next sensor at the same port path after the previous one was closed; the
        // search must again find exactly one.
        simulation.addSerialDevice("/dev/ttyS0", simulation.createSerialDevice("ssm"));
        measureAndClose(findOne(MDevId.MDEV_ID_SSM, new ArrayList<Monitor>()), simulation.getPanels().get(0));

        simulation.addSerialDevice("/dev/ttyS0", simulation.createSerialDevice("lxplus"));
        final MeasurementDevice lxPlus = findOne(MDevId.MDEV_ID_LXPLUS, new ArrayList<Monitor>());
        assertEquals("LX0000001", lxPlus.getSerialNumberString());
        measureAndClose(lxPlus, simulation.getPanels().get(0));
    }

    @Test
    void aslmIsFoundOnTheSerialPortAndMeasuresLuminanceAndChromaticity() throws Exception {
        Assumptions.assumeTrue(new File("/dev/ttyS0").canWrite(), "needs the serial port /dev/ttyS0");
        final Simulation simulation = Simulation.createDefault();
        simulation.addSerialDevice("/dev/ttyS0", simulation.createSerialDevice("aslm"));
        Simulation.install(simulation);
        final SimulatedPanel screen = simulation.getPanels().get(0);
        screen.setOwnLevel(1.0);
        final MeasurementDevice aslm = findOne(MDevId.MDEV_ID_ASLM, new ArrayList<Monitor>());
        assertEquals("50001", aslm.getSerialNumberString());
        final LuminanceValue white = aslm.measure();
        // x and y must match elements 3 and 4 of the panel's measureXYZ result within 0.001.
        assertEquals(screen.measureXYZ()[3], white.getX(), 1e-3);
        assertEquals(screen.measureXYZ()[4], white.getY(), 1e-3);
        // Halving the level before the last reading checks that the luminance follows the screen.
        screen.setOwnLevel(0.5);
        measureAndClose(aslm, screen);
    }
}

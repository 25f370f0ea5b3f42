package com.garrolor.stubs;

import com.garrolor.stubs.device.DdcSerialConverterPort;
import com.garrolor.stubs.device.I2cDevice;
import com.garrolor.stubs.device.SerialDevice;
import com.garrolor.stubs.device.UsbDevice;
import com.garrolor.stubs.monitor.EgdMonitor;
import com.garrolor.stubs.monitor.KnaUsbMonitor;
import com.garrolor.stubs.monitor.SimulatedPanel;
import com.garrolor.stubs.sensor.AslmSensor;
import com.garrolor.stubs.sensor.LibMdSensor;
import com.garrolor.stubs.sensor.Ls100Sensor;
import com.garrolor.stubs.sensor.SequelSensor;
import com.garrolor.stubs.sensor.SpotmeterSensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the monitors and sensors that are not connected to this machine: the set of
 * simulated devices the native stand-ins in stubs/native hand their calls on to.
 * <p>
 * Nothing is simulated unless the system property {@code garrolor.stubs} (or the environment
 * variable {@code GARROLOR_STUBS}) is {@code on}. Then one monitor sits on each bus the device
 * controller searches (KNA USB, DDC on the ATI adapter, EGD USB, EGD RS-232 on the serial port
 * {@code /dev/ttyS0}) and one sensor of each library type is connected; the DDC monitor's bus
 * also carries a DDC-to-RS-232 converter at 0x30.
 * {@code garrolor.stubs.serial=PORT=KIND,...} puts another device on a serial port (KIND: egd,
 * ls100, ssm, lxplus or aslm), {@code garrolor.stubs.ddc=BUS=egd,...} another EGD monitor, without
 * a converter, on a DDC bus (e.g. {@code ati:0:1}).
 */
public final class Simulation {

    public static final String PROPERTY = "garrolor.stubs";

    public static final String SERIAL_PROPERTY = "garrolor.stubs.serial";

    public static final String DDC_PROPERTY = "garrolor.stubs.ddc";

    private static Simulation current;

    private final List<UsbDevice> usbDevices = new ArrayList<>();

    private final Map<String, I2cDevice> i2cBuses = new LinkedHashMap<>();

    private final Map<String, SerialDevice> serialPorts = new LinkedHashMap<>();

    private final List<LibMdSensor> libMdSensors = new ArrayList<>();

    private final List<SimulatedPanel> panels = new ArrayList<>();

    private SequelSensor sequelSensor;

    /** The monitor whose screen is the machine's display 0 (the EGD USB one), or null. */
    private EgdMonitor screenMonitor;

    private int radiLights;

    /**
     * @return the devices in use, created from the setting on first use.
     */
    public static synchronized Simulation get() {
        if (current == null) {
            current = fromSetting();
        }
        return current;
    }

    /**
     * Replaces the devices in use (null: created again from the setting on next use).
     */
    public static synchronized void install(Simulation simulation) {
        current = simulation;
    }

    /**
     * The default set: one monitor on each bus, one sensor of each library type, all sensors
     * looking at the first monitor's screen.
     */
    public static Simulation createDefault() {
        final Simulation simulation = new Simulation();
        final EgdMonitor egdUsb = new EgdMonitor(19, 0x0A03_0101L);
        final KnaUsbMonitor kna = new KnaUsbMonitor("21030001", "RX350");
        final EgdMonitor egdDdc = new EgdMonitor(19, 0x0A03_0102L);
        simulation.addUsbDevice(egdUsb.usbPort());
        simulation.screenMonitor = egdUsb;
        simulation.addUsbDevice(kna);
        simulation.addI2cBus("ati:0:0", new DdcSerialConverterPort(egdDdc.ddcPort()));
        simulation.panels.add(egdUsb.panel());
        simulation.panels.add(kna.panel());
        simulation.panels.add(egdDdc.panel());
        simulation.addSerialDevice("/dev/ttyS0", simulation.createSerialDevice("egd"));
        for (LibMdSensor.Type type : LibMdSensor.Type.values()) {
            simulation.addLibMdSensor(new LibMdSensor(type, egdUsb.panel()));
        }
        simulation.sequelSensor = new SequelSensor(egdUsb.panel());
        simulation.radiLights = 1;
        final String serial = System.getProperty(SERIAL_PROPERTY);
        if (serial != null) {
            for (String entry : serial.split(",")) {
                final String[] portAndKind = entry.split("=");
                if (portAndKind.length == 2) {
                    simulation.addSerialDevice(portAndKind[0].trim(), simulation.createSerialDevice(portAndKind[1].trim()));
                }
            }
        }
        final String ddc = System.getProperty(DDC_PROPERTY);
        if (ddc != null) {
            long serialNumber = 0x0A03_0104L;
            for (String entry : ddc.split(",")) {
                final String[] busAndKind = entry.split("=");
                if (busAndKind.length == 2 && busAndKind[1].trim().equalsIgnoreCase("egd")) {
                    final EgdMonitor monitor = new EgdMonitor(19, serialNumber++);
                    simulation.panels.add(monitor.panel());
                    simulation.addI2cBus(busAndKind[0].trim(), monitor.ddcPort());
                } else {
                    throw new IllegalArgumentException("unknown simulated DDC device " + entry);
                }
            }
        }
        return simulation;
    }

    /**
     * @param display the machine's display number
     * @return the EDID the monitor on that display gives its graphics card, null if no simulated
     *         monitor is on it
     */
    public synchronized byte[] getScreenEdid(int display) {
        return display == 0 && screenMonitor != null ? screenMonitor.edid() : null;
    }

    private static Simulation fromSetting() {
        String setting = System.getProperty(PROPERTY);
        if (setting == null) {
            setting = System.getenv("GARROLOR_STUBS");
        }
        if (setting != null && (setting.equalsIgnoreCase("on") || setting.equalsIgnoreCase("true"))) {
            return createDefault();
        }
        return new Simulation();
    }

    /**
     * @param kind egd, ls100, ssm, lxplus or aslm
     * @return a new device of that kind looking at the first panel
     */
    public SerialDevice createSerialDevice(String kind) {
        final SimulatedPanel panel = panels.isEmpty() ? new SimulatedPanel() : panels.get(0);
        switch (kind.toLowerCase()) {
        case "egd":
            final EgdMonitor monitor = new EgdMonitor(19, 0x0A03_0103L);
            panels.add(monitor.panel());
            return monitor.serialPort();
        case "ls100":
            return new Ls100Sensor(panel);
        case "ssm":
            return new SpotmeterSensor(panel);
        case "lxplus":
            return new SpotmeterSensor(panel, "LX0000001");
        case "aslm":
            return new AslmSensor(panel);
        default:
            throw new IllegalArgumentException("unknown simulated serial device " + kind);
        }
    }

    public synchronized void addUsbDevice(UsbDevice device) {
        usbDevices.add(device);
    }

    public synchronized void addI2cBus(String name, I2cDevice bus) {
        i2cBuses.put(name, bus);
    }

    public synchronized void addSerialDevice(String port, SerialDevice device) {
        serialPorts.put(port, device);
    }

    public synchronized void addLibMdSensor(LibMdSensor sensor) {
        libMdSensors.add(sensor);
    }

    public synchronized void setSequelSensor(SequelSensor sensor) {
        this.sequelSensor = sensor;
    }

    public synchronized List<UsbDevice> getUsbDevices() {
        return Collections.unmodifiableList(new ArrayList<>(usbDevices));
    }

    public synchronized Map<String, I2cDevice> getI2cBuses() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(i2cBuses));
    }

    public synchronized SerialDevice getSerialDevice(String port) {
        return serialPorts.get(port);
    }

    public synchronized List<LibMdSensor> getLibMdSensors() {
        return Collections.unmodifiableList(new ArrayList<>(libMdSensors));
    }

    public synchronized SequelSensor getSequelSensor() {
        return sequelSensor;
    }

    public synchronized int getRadiLightCount() {
        return radiLights;
    }

    public synchronized List<SimulatedPanel> getPanels() {
        return Collections.unmodifiableList(new ArrayList<>(panels));
    }
}

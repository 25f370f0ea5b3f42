package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.i2cbus.I2cBusDDCSetting;
import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.lang.Time;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.Resource;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/** <p>Utility methods for communicating with a {@link RealtekMonitor} over USB.</p> */
public class RealtekMonitorUsbUtils
{
    /** The VID of an unconfigured (generic) MCP2221 chip. */
    private static final short GENERIC_VENDOR_ID = (short)1240;

    /** The PID of an unconfigured (generic) MCP2221 chip. */
    private static final short GENERIC_PRODUCT_ID = (short)221;

    /** The monitor-specific VID for an MCP2221 chip. */
    public static final short VENDOR_ID = (short)1389;

    /** The monitor-specific PID for an MCP2221 chip. */
    public static final short PRODUCT_ID = (short)-32256;

    /** The manufacturer string used on newly flashed devices. */
    private static final String MANUFACTURER = "Example Displays Ltd";

    /** The password used for access/setting permissions on newly flashed devices. */
    private static final String MCP2221_ACCESS_PASSWORD = "CHANGE_ME";

    /** Checks if the given monitor is currently connected with a USB.
     *
     * @param monitor The monitor to check.
     *
     * @return {@code true} if the monitor is currently connected by USB.
     */
    public static boolean isConnectedByUsb(Monitor monitor)
    {
        // Only an I2C-bus DDC setting whose bus comes from an Mcp2221 counts as USB. Any other
        // setting, including none, yields false.
        final CommSetting commSetting = monitor.getCommSetting();
        if (commSetting instanceof I2cBusDDCSetting) {
            final I2cBusDDCSetting ddcSetting = (I2cBusDDCSetting)commSetting;
            return ddcSetting.getI2cBus() instanceof Mcp2221.Mcp2221I2cBus;
        }

        return false;
    }

    /** <p>Finds all attached MCP2221 devices, both unconfigured ones and those with the monitor-specific VID/PID.</p>
     *
     * @return A possible empty list of MCP2221 controllers.
     *
     * @throws ResourceException If some kind of error occurred.
     */
    public final Collection<Mcp2221> findAllMcp2221Devices() throws ResourceException
    {
        Collection<Mcp2221> result = new ArrayList<>();

        // Unconfigured devices first, then the configured ones
        result.addAll(Mcp2221.findAll(GENERIC_VENDOR_ID, GENERIC_PRODUCT_ID));
        result.addAll(Mcp2221.findAll(VENDOR_ID, PRODUCT_ID));
        return result;
    }

    /** <p>Finds all MCP2221 devices, configured or not, and flashes them with the specific Realtek VID/PID,
     * as well as meaningful descriptions.</p>
     *
     * @return The number of MCP2221 devices that have been seen and programmed.
     *
     * @throws ResourceException If some kind of error occurred.
     */
    public final int findAndFlashAllMcpDevices() throws ResourceException
    {
        final Collection<Mcp2221> mcpDevices = findAllMcp2221Devices();
        // The flashing overload logs and swallows its own errors, so one failing device does not
        // stop the rest. The count still includes failed devices.
        mcpDevices.forEach(this::flashMcpDeviceWithMonitorData);

        return mcpDevices.size();
    }

    /** <p>Finds all MCP2221 devices that have not yet been programmed as Realtek monitor,
     * and sets the specific Realtek VID/PID, as well as meaningful descriptions.</p>
     *
     * <p>The product description is set to the monitor's device type, and the USB serial
     * number string to the monitor's serial number.</p>
     *
     * @return The number of MCP2221 devices that have been seen and programmed.
     *
     * @throws ResourceException If some kind of error occurred.
     */
    public final int findAndFlashGenericMcpDevices() throws ResourceException
    {
        final Collection<Mcp2221> mcpDevices = Mcp2221.findAll(GENERIC_VENDOR_ID, GENERIC_PRODUCT_ID);
        mcpDevices.forEach(this::flashMcpDeviceWithMonitorData);

        return mcpDevices.size();
    }

    /** <p>Finds monitor settings for all attached and configured Realtek MCP chips.</p>
     *
     * <p>This method will set the monitor/device type to the string
     * {@link Mcp2221#readProductDescription()}.</p>
     *
     * @return A possible empty list of found/provided monitor settings.
     *
     * @throws ResourceException If some kind of error occurred.
     */
    public final Collection<RealtekMonitorSetting> findRealtekMonitors() throws ResourceException
    {
        // Each device type comes from the chip's product description. A failed read leaves it
        // unset instead of failing the search.
        return Mcp2221
                .findAll(VENDOR_ID, PRODUCT_ID)
                .stream()
                .map(mcpDevice -> getMonitorSetting(mcpDevice, true))
                .collect(Collectors.toList());
    }

    /** <p>Finds monitor settings for all attached and unconfigured MCP chips and provides them.</p>
     *
     * <p>This method will <u>not</u> set the monitor/device type.</p>
     *
     * @return A possible empty list of found/provided monitor settings.
     *
     * @throws ResourceException If some kind of error occurred.
     */
    public final Collection<RealtekMonitorSetting> findRealtekMonitorsWithGenericMcp() throws ResourceException
    {
        return Mcp2221
                .findAll(GENERIC_VENDOR_ID, GENERIC_PRODUCT_ID)
                .stream()
                .filter(mcp2221 -> {
                    // A device whose temporary GPIO setup fails is logged and dropped from the
                    // result instead of aborting the whole search.
                    try {
                        // Only write the GPIO settings temporarily to the SRAM.
                        writeGpioSettings(mcp2221, Mcp2221.Memory.SRAM);
                        return true;
                    }
                    catch (IOException e) {
                        LogHelper.error(this, e, "Error when writing temporary GPIO settings to MCP2221.");
                        return false;
                    }
                })
                .map(mcpDevice -> getMonitorSetting(mcpDevice, false))
                .collect(Collectors.toList());
    }


    /** <p>Writes the given data and configuration to devices MCP firmware.</p>
     *
     * <p>The VID/PID pair is set to {@link #VENDOR_ID}/{@link #PRODUCT_ID}.</p>
     *
     * @param mcpDevice The MCP device to configure.
     * @param monitorDescription The monitor description to set, as configuration data for the MCP device,
     *      so that the monitor can be recognized and distinguished by the user.
     * @param runtimeSerial The USB serial number String for connection purposes, such as the serial number
     *      of the monitor itself, to be able to distinguish the monitors.
     * @param reset Whether to reset device after flashing.
     *
     * @throws IOException If some kind of error occurred.
     */
    public final void flashMcpDeviceWithMonitorData(Mcp2221 mcpDevice, final String monitorDescription, final String runtimeSerial,
            boolean reset) throws IOException
    {
        // The password is sent and then set in a lease of its own. writeGpioSettings takes its own
        // lease, so it runs between the two leased blocks.
        mcpDevice.lease();
        try {
            mcpDevice.sendAccessPassword(MCP2221_ACCESS_PASSWORD);
            mcpDevice.setAccessPassword(MCP2221_ACCESS_PASSWORD);
        }
        finally {
            mcpDevice.release();
        }
        // Written to flash so these pin defaults survive the reset below, unlike the SRAM writes
        // used during discovery.
        writeGpioSettings(mcpDevice, Mcp2221.Memory.FLASH);

        mcpDevice.lease();
        try {
            mcpDevice.writeManufacturer(MANUFACTURER);
            mcpDevice.writeProductDescription(monitorDescription);
            // Write the runtime connection serial.
            mcpDevice.writeUsbSerialNumber(runtimeSerial);

            // Read the old VID/PID ...
            final Mcp2221.ChipSettings previousChipSettings = mcpDevice.readChipSettings();
            // Chip settings are written back only when the VID/PID differ, so reflashing a
            // configured device skips this write. The other read-back settings are kept as they
            // were.
            if (previousChipSettings.getUsbVid() != VENDOR_ID || previousChipSettings.getUsbPid() != PRODUCT_ID) {
                previousChipSettings.setUsbVid(VENDOR_ID);
                previousChipSettings.setUsbPid(PRODUCT_ID);

                // .... and write the changed configuration into the device.
                mcpDevice.writeChipSettings(previousChipSettings);
            }

            // End the "session" with the MCP by sending an empty password.
            mcpDevice.sendAccessPassword("");

            // Reset comes only after the session-ending empty password. The one-second pause lets
            // the device come back before callers look it up again; an interrupt only logs.
            if (reset) {
                mcpDevice.resetChip();
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    LogHelper.assertFalse(this, e, "Got interrupted ...");
                }
            }
        }
        finally {
            mcpDevice.release();
        }
    }

    /** Writes the new USB-interface (name and serial number) for the given monitor.
     *
     * @param monitor The monitor to write the payload to.
     * @param deviceDescription The new device description to set in the MCP.
     * @param serial The new serial number to set in the MCP.
     *
     * @throws IOException If some kind of error occurred.
     */
    public final void writeUsbConfiguration(RealtekMonitor monitor, final String deviceDescription, final String serial)
            throws IOException
    {
        // Find all devices and raise an error if there is not exactly one.
        Collection<Mcp2221> newDevices = findAllMcp2221Devices();
        // Zero devices and several devices both fail, so this monitor's serial cannot land on an
        // unrelated or ambiguous device.
        if (newDevices.size() != 1) {
            throw new IOException("Expected to find one USB device, but was " + newDevices.size());
        }
        // The size is exactly one here, so this is the only candidate.
        Mcp2221 newDevice = CollectionHelper.someone(newDevices);
        flashMcpDeviceWithMonitorData(newDevice, deviceDescription, serial, true);

        // Ensure the given monitor is setup with the new connection data.
        if (isConnectedByUsb(monitor)) {
            // Only a monitor already talking over the MCP needs rewiring. Its old setting holds
            // the bus of the device found before the reset, so there is a further wait before
            // looking it up again.
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException ignore) {
                // sleep failed, but whatever
            }

            // A null result means no device came back under the configured VID/PID. With several
            // attached, any one may be picked.
            Mcp2221 changedDevice = CollectionHelper.someoneOrNull(Mcp2221.findAll(VENDOR_ID, PRODUCT_ID));
            if (changedDevice == null) {
                throw new IOException("Could not restore USB connection after flashing");
            }

            // Create a completely new I2C bus and comm setting objects, and set it to the monitor.
            RealtekMonitorSetting monitorSetting = (RealtekMonitorSetting)monitor.getDeviceSetting();
            // The cast requires the monitor's setting to be a RealtekMonitorSetting, otherwise a
            // ClassCastException follows. The new lease handler reads that setting's acknowledge
            // flag.
            monitorSetting.setCommSetting(new I2cBusDDCSetting(changedDevice.getI2cBus(), createLeaseHandler(changedDevice, monitorSetting)));
        }
    }

    /** <p>Enables or disables the state of "USB connected" pads, also: the state of the GPIO 0 pin.</p>
     *
     * @param mcpDevice The device to set the I2C connection for.
     * @param enabled Whether to switch on ({@code true}) or off ({@code false}) the I2C signal.
     */
    /* package friendly */ final void forceUsbI2cEnabled(Mcp2221 mcpDevice, boolean enabled) throws IOException
    {
        // Only index 0 is filled and the other three entries stay null. There is no GPIO 2 switch
        // and no acknowledge wait here.
        final Mcp2221.GpioValue gpio0Value = enabled ? Mcp2221.GpioValue.HIGH : Mcp2221.GpioValue.LOW;
        final Mcp2221.GpioValue[] values = new Mcp2221.GpioValue[4];
        values[0] = gpio0Value;
        mcpDevice.setGpioValues(values);
    }

    /** <p>Enables or disables the USB-I2C connection via the GPIO 2 pin.</p>
     *
     * <p>The acknowledge is read from GPIO 1; afterwards GPIO 0 is set to the target value.</p>
     *
     * @param mcpDevice The device to set the I2C connection for.
     * @param enabled Whether to switch on ({@code true}) or off ({@code false}) the I2C signal.
     * @param waitForAcknowledge Whether to perform and wait for a sanity check on the connection signals.
     */
    /* package friendly */ final void setUsbI2cEnabled(Mcp2221 mcpDevice, boolean enabled, boolean waitForAcknowledge)
            throws IOException
    {
        // Handshake order: drive GPIO 2, wait up to 100 ms for GPIO 1 to report the same level,
        // then copy that level to GPIO 0.
        final Mcp2221.GpioValue gpio2Value = enabled ? Mcp2221.GpioValue.HIGH : Mcp2221.GpioValue.LOW;
        final Mcp2221.GpioValue[] values = new Mcp2221.GpioValue[4];
        values[2] = gpio2Value;
        mcpDevice.setGpioValues(values);

        // Wait for the acknowledge on GPIO 1:
        final long END_TIME = Time.getDeadline(100);
        // Without waitForAcknowledge this exits after a single read. Otherwise it polls with no
        // pause until the level matches or the deadline passes.
        while(true) {
            final Mcp2221.GpioValue[] gpioValues = mcpDevice.getGpioValues();
            if (!waitForAcknowledge || gpio2Value.equals(gpioValues[1])) {
                break;
            }
            else if (!Time.isBeforeDeadline(END_TIME)) {
                // On timeout GPIO 0 and GPIO 2 are both driven LOW. Enabling then fails, while
                // disabling only warns, so a release can still finish.
                final Mcp2221.GpioValue[] resetValues = new Mcp2221.GpioValue[4];
                resetValues[0] = Mcp2221.GpioValue.LOW;
                resetValues[2] = Mcp2221.GpioValue.LOW;
                mcpDevice.setGpioValues(resetValues);

                if (enabled) {
                    throw new IOException("Timeout when waiting for USB-DDC acknowledge.");
                }
                LogHelper.warn(this, "Did not get acknowledge when disabling USB->DDC...");
                return;
            }
        }

        // Acknowledged: set GPIO 0 to the target value.
        final Mcp2221.GpioValue[] finalValues = new Mcp2221.GpioValue[4];
        // GPIO 0 is raised or lowered only after the acknowledge, or straight away when no wait is
        // requested.
        finalValues[0] = gpio2Value;
        mcpDevice.setGpioValues(finalValues);
    }

    /** Creates a lease handler that sets and unsets the correct USB connection signals on enabling and disabling the
     * given monitor instance.
     *
     * @param mcpDevice The MCP device to use for communications.
     * @param deviceSetting The device setting to apply.
     *
     * @return A new LeaseHandler that sets up an I2C connection.
     */
    private Resource.LeaseHandler createLeaseHandler(Mcp2221 mcpDevice, RealtekMonitorSetting deviceSetting)
    {
        // onLease and onRelease keep the device lease balanced. A failed enable releases before
        // rethrowing, and disabling always releases even when it fails.
        return new Resource.LeaseHandler() {

            @Override
            public void onLease() throws IOException
            {
                mcpDevice.lease();
                try {
                    setUsbI2cEnabled(mcpDevice, true, deviceSetting.isUsbConnectionAcknowledgeEnabled());
                }
                catch (IOException e) {
                    // propagate exception, but release the device first
                    mcpDevice.release();
                    throw e;
                }
            }

            @Override
            public void onRelease()
            {
                try {
                    setUsbI2cEnabled(mcpDevice, false, deviceSetting.isUsbConnectionAcknowledgeEnabled());
                }
                catch (IOException e) {
                    LogHelper.warn(this, e, "Error disabling USB->DDC.");
                }
                finally {
                    mcpDevice.release();
                }
            }
        };
    }

    /** <p>Flashes this MCP device with the data read from the connected monitor, and resets the device.</p>
     *
     * @param mcpDevice The MCP device to flash.
     */
    private void flashMcpDeviceWithMonitorData(Mcp2221 mcpDevice)
    {
        // Errors are logged, not thrown, so forEach callers go on with the next device. The SRAM
        // GPIO setup must come first so the monitor can be read over I2C.
        try {
            // Temporarily configure the GPIOs so that the monitor can be read.
            writeGpioSettings(mcpDevice, Mcp2221.Memory.SRAM);

            // The description and serial are taken from a monitor built on this device. The device
            // is then reset so the new descriptors are used.
            final RealtekMonitor monitor = new RealtekMonitor(getMonitorSetting(mcpDevice, false));
            final String deviceDescription = monitor.getDeviceType();
            final String serial = monitor.getSerialNumberString();

            flashMcpDeviceWithMonitorData(mcpDevice, deviceDescription, serial, true);
        }
        catch (IOException e) {
            LogHelper.error(this, e, "Error flashing data!");
        }
    }

    /** <p>Creates a {@link RealtekMonitorSetting} with an {@link I2cBusDDCSetting} for the given MCP device.</p>
     *
     * @param mcpDevice The MCP2221 device to create the monitor setting for, communicating via
     *                  an I2C bus from this MCP chip.
     * @param applyMonitorName Whether the monitor/device type should be set to the product description
     *                         read from the MCP chip.
     *
     * @return A new instance of the monitor setting.
     */
    private RealtekMonitorSetting getMonitorSetting(Mcp2221 mcpDevice, boolean applyMonitorName)
    {
        // The lease handler is handed the setting itself, so the acknowledge flag is read at lease
        // time rather than copied now.
        final I2cBus i2cBus = mcpDevice.getI2cBus();
        final RealtekMonitorSetting monitorSetting = new RealtekMonitorSetting();
        final I2cBusDDCSetting commSetting = new I2cBusDDCSetting(i2cBus, createLeaseHandler(mcpDevice, monitorSetting));
        // The lease covers only the description read. A failure there leaves the device type unset
        // and the setting is still returned.
        if (applyMonitorName) {
            try {
                mcpDevice.lease();
                try {
                    final String productDescription = mcpDevice.readProductDescription();
                    monitorSetting.setDeviceType(productDescription);
                }
                finally {
                    mcpDevice.release();
                }
            }
            catch (IOException ignore) {
                // The device type is optional.
            }
        }
        monitorSetting.setCommSetting(commSetting);

        return monitorSetting;
    }

    /** <p>Sets the Realtek GPIO settings to the MCP powered monitor.</p>
     *
     * @param device The MCP2221 device to write the settings to.
     * @param memoryType Whether the configuration should be written as 'permanent' (to the flash),
     *                   or as 'volatile, until the next chip reset' (to the SRAM) only.
     */
    private void writeGpioSettings(Mcp2221 device, Mcp2221.Memory memoryType) throws IOException
    {
        // List position is the GPIO index, 0 to 3. GPIO 0 and GPIO 2 start LOW, meaning USB-DDC is
        // off until the lease handler switches it on.
        final List<Mcp2221.GpioSetting> gpioSettings = new ArrayList<>();
        // GPIO 0: OUTPUT, LOW
        gpioSettings.add(Mcp2221.GpioSetting.output(Mcp2221.GpioValue.LOW));
        // GPIO 1: INPUT
        gpioSettings.add(Mcp2221.GpioSetting.input());
        // GPIO 2: OUTPUT, LOW
        gpioSettings.add(Mcp2221.GpioSetting.output(Mcp2221.GpioValue.LOW));
        // GPIO 3: LED_I2C
        gpioSettings.add(new Mcp2221.GpioSetting(Mcp2221.GpioDesignation.LED_I2C, null, Mcp2221.GpioValue.LOW));

        device.lease();
        try {
            device.writeGpioSettings(memoryType, gpioSettings);
        }
        finally {
            device.release();
        }
    }
}

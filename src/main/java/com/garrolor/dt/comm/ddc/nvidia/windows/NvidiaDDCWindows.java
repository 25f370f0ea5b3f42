/*
 * Drives DDC and DDC/CI transfers to monitors through NVIDIA native calls that the static
 * initializer loads, and lists the connection settings a display can use. Discovery turns a
 * Windows display number into an NVIDIA display handle, that handle's output mask and its physical
 * GPUs. It then adds configurations for active outputs that no display number reports by itself.
 * Every read and write ends in jniReadWrite, using the GPU handle, mask and speed from the
 * configuration inside the current setting. The setting's set-command flag decides whether the
 * command byte goes as its own argument or inside the buffer. The I2C bus view reuses the same
 * native call with a zero command byte.
 */
package com.garrolor.dt.comm.ddc.nvidia.windows;

import com.garrolor.dt.comm.api.I2cBusSupplier;
import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of the DDC/CI protocol for displays connected to NVIDIA
 * graphic cards under Windows.
 *
 */
public class NvidiaDDCWindows extends AbstractDDC implements I2cBusSupplier {

    /**
     * Lowest output bit probed by getListOfClones, which starts at half this value and shifts left
     * before each test, giving 0x10000, 0x20000, 0x40000 and 0x80000.
     */
    static final int FIRST_OUTPUT_IDS = 0x10000;

    /**
     * Becomes true only after both the library load and jniInitialize succeed; a ResourceException
     * from jniInitialize leaves it false, so isNativeLibraryLoaded reports false and
     * getAvailableSettings returns an empty list.
     */
    private static boolean initSuccess = false;

    static {
        if (JNILoader.tryLoadLibrary(NvidiaDDCWindows.class)) {
            try {
                jniInitialize();
                initSuccess = true;
            } catch (ResourceException rex) {
                //Nothing to do
            }
        }
        // Checked only when assertions are enabled, and only on Windows; on other systems a
        // missing library passes.
        assert !OSType.detect().isWindows()
                || JNILoader.isLibraryLoaded(NvidiaDDCWindows.class) :
                    "Expected library for " + NvidiaDDCWindows.class
                    + " could not be loaded";
    }

    /**
     * Creates a new Nvidia DDC/CI communication object.
     *
     * @param setting
     *            The setting to connect with.
     * @throws NullPointerException
     *             If setting is {@code null}.
     */
    public NvidiaDDCWindows(AbstractNvidiaDdcWindowsSetting setting) {
        super(setting);
        // The check covers native initialization as well as the library load, and only runs with
        // assertions enabled.
        assert isNativeLibraryLoaded() :
            "the native library for "
            + this.getClass() + "was not loaded.";
    }

    /**
     * Offers a DVI-only and a DVI-and-DP setting for each configuration, so one GPU with one extra
     * clone output gives two configurations and four settings.
     */
    public static final List<AbstractNvidiaDdcWindowsSetting> getAvailableSettings(DisplayNumber displayNumber) {
        if (!isNativeLibraryLoaded()) {
            return Collections.emptyList();
        }

        List<AbstractNvidiaDdcWindowsSetting> resultList = new ArrayList<AbstractNvidiaDdcWindowsSetting>();
        // getDeviceConfigurations builds its whole list before returning, so a failure there
        // leaves the result empty.
        try {
            for (NvidiaDeviceConfiguration configuration : getDeviceConfigurations(displayNumber)) {
                resultList.add(new NvidiaDdcWindowsDviOnlySetting(displayNumber, configuration));
                resultList.add(new NvidiaDdcWindowsDviAndDpSetting(displayNumber, configuration));
            }
        } catch (ResourceException rex) {
            // nothing to do: Returns the settings found so far.
        }
        return resultList;
    }

    /**
     * Skips the clone search: one configuration per physical GPU driving the display, all sharing
     * the display's output id as mask. Each of the three native lookups can throw and end the
     * call, and an empty GPU array gives an empty list. The returned ArrayList is mutable, which
     * getDeviceConfigurations relies on when it appends.
     */
    public static List<NvidiaDeviceConfiguration> getDeviceConfigurationsForDisplayNumber(DisplayNumber displayNumber)
            throws ResourceException {

        List<NvidiaDeviceConfiguration> list = new ArrayList<NvidiaDeviceConfiguration>(1);

        final int hNvidiaDisplay = jniGetAssociatedNvidiaDisplayHandle(getDisplayName(displayNumber));
        final int maskDisplayID = jniGetAssociatedDisplayOutputId(hNvidiaDisplay);

        final int[] possibleGPUs = jniGetPhysicalGPUsFromDisplay(hNvidiaDisplay);
        for (int i : possibleGPUs) {
            list.add(new NvidiaDeviceConfiguration(i, maskDisplayID));
        }
        return list;
    }

    /**
     * Get all displays connected to the system
     * @return List of all NvidiaDeviceConfigurations
     */
    private static List<NvidiaDeviceConfiguration> getAllDisplaysConfigurations() {
        final List<NvidiaDeviceConfiguration> resultList = new ArrayList<NvidiaDeviceConfiguration>();
        // Probes display numbers 1 through 19; numbers whose lookup throws are skipped, so the
        // result holds only the outputs that existing displays report directly.
        for (int deviceNumber = 1; deviceNumber < 20; ++deviceNumber) {
            try {
                DisplayNumber displayNumber = new DisplayNumber(Integer.valueOf(deviceNumber));
                resultList.addAll(getDeviceConfigurationsForDisplayNumber(displayNumber));
            } catch (ResourceException ex) {
                //     Device does not exist, ignore this iteration
            }
        }
        return resultList;
    }


    private static List<NvidiaDeviceConfiguration> getDeviceConfigurations(DisplayNumber displayNumber)
            throws ResourceException {
        // The clone search reads this list before the clones are appended, so its duplicate check
        // sees only the display's own configurations.
        List<NvidiaDeviceConfiguration> list = getDeviceConfigurationsForDisplayNumber(displayNumber);
        list.addAll(getListOfClones(list));
        return list;
    }

    private static String getDisplayName(DisplayNumber displayNumber) {
        // Builds the Windows device name; display number 2 gives \\.\DISPLAY2 once the Java
        // escapes are resolved.
        return String.format("\\\\.\\DISPLAY%d", displayNumber.getValue());
    }
    /**
     * It is not possible to make a connection to a clone screen.
     * The device configuration does not contain any information about
     * whether it is a clone or span monitor.
     * So check here clone/span behavior and append such added device configurations.
     * @param listOfDisplayConfigurations Device configurations for a display number
     * @return List of clone/span display connections
     * @throws ResourceException
     */
    private static List<NvidiaDeviceConfiguration> getListOfClones(
            List<NvidiaDeviceConfiguration> listOfDisplayConfigurations) throws ResourceException {

        final int NVAPI_GPU_MAX_DISPLAYS = 4;

        List<NvidiaDeviceConfiguration> list = new ArrayList<NvidiaDeviceConfiguration>();
        for (NvidiaDeviceConfiguration deviceConfiguration : listOfDisplayConfigurations) {
            // Bit mask of every output active on this GPU; each bit tested below stands for one
            // output id.
            final int listActiveOutputIds = jniGPUGetActiveOutputs(deviceConfiguration.getPhysicalGpuHandle());
            int outputIdToCheck = FIRST_OUTPUT_IDS / 2; //Will be shifted in the loop
            for (int i = 0; i < NVAPI_GPU_MAX_DISPLAYS; ++i) {
                outputIdToCheck <<= 1;

                // A match becomes a new configuration on the same GPU, addressed by that single
                // output bit. Example: active mask 0x30000 with the display's own mask 0x10000
                // adds 0x20000, as long as no display 1 to 19 reports 0x20000.
                if (isConfigurationCloneOrSpan(outputIdToCheck, listActiveOutputIds, listOfDisplayConfigurations, deviceConfiguration)) {
                    list.add(new NvidiaDeviceConfiguration(deviceConfiguration.getPhysicalGpuHandle(), outputIdToCheck));
                }
            }
        }
        return list;
    }

    /**
     * Accepts an output bit only if it is active, is not already a configuration of this display,
     * and is not the output of any display found by scanning numbers 1 to 19. That scan repeats
     * its native lookups for each candidate that reaches it.
     */
    private static boolean isConfigurationCloneOrSpan(int outputIdToCheck, int listActiveOutputIds,
            List<NvidiaDeviceConfiguration> listOfDisplayConfigurations,
            NvidiaDeviceConfiguration deviceConfiguration) {

        //checks if a output id is in the bit-list of all output ids of the handle,
        //but is not a individual connectable device
        if ((listActiveOutputIds & outputIdToCheck) != outputIdToCheck) {
            return false;
        }
        //checks if the output id already exists
        for (NvidiaDeviceConfiguration tmp : listOfDisplayConfigurations) {
            if (tmp.equalGpuAndID(deviceConfiguration.getPhysicalGpuHandle(), outputIdToCheck)) {
                return false;
            }
        }
        // Excludes outputs that some display number reports directly, leaving only outputs that no
        // display lookup returns.
        for (NvidiaDeviceConfiguration tmp : getAllDisplaysConfigurations()) {
            if (tmp.equalGpuAndID(deviceConfiguration.getPhysicalGpuHandle(), outputIdToCheck)) {
                return false;
            }
        }
        return true;
    }


    private static boolean isNativeLibraryLoaded() {
        // Both conditions are needed because the library can load while jniInitialize throws.
        return initSuccess && JNILoader.isLibraryLoaded(NvidiaDDCWindows.class);
    }


    @Override
    protected final void ddcRead(byte i2cBusAddress, byte readCommand, byte[] data, final int length)
            throws ResourceException {
        // With the set-command flag the command byte travels as a native argument; otherwise it is
        // sent as a one-byte write before a read without a command.
        if (getNvidiaDDCSetting().isSetCommand()) {
            doDdcRead(i2cBusAddress, readCommand, data, length, true);
        } else {
            /*
             * Without set command, write the command byte first, then read
             * the data without a command.
             */
            byte[] command = new byte[1];
            command[0] = readCommand;
            // The command write must come first, because the following read carries no command of
            // its own.
            doDdcWrite(i2cBusAddress, readCommand, command, false);
            doDdcRead(i2cBusAddress, readCommand, data, length, false);
        }
    }

    @Override
    protected final void ddcciRead(byte i2cBusAddress, byte command, byte[] sendBuffer, byte[] receiveBuffer,
            final int receiveBufferLength) throws ResourceException {
        // Sends the request using the setting's command mode, then waits 50 ms without reacting to
        // interrupts before reading the reply with command 0.
        ddcWrite(i2cBusAddress, command, sendBuffer);
        ThreadHelper.uninterruptableSleep(50);
        // The reply is read at the next bus address: 0x10 reads from 0x11, and 0x7F wraps to -128
        // because the increment is byte arithmetic.
        ddcRead(++i2cBusAddress, (byte) 0x0, receiveBuffer, receiveBufferLength);
    }


    @Override
    protected final void ddcWrite(byte i2cBusAddress, byte writeCommand, byte[] data)
            throws ResourceException {
        if (getNvidiaDDCSetting().isSetCommand()) {
            // Data is passed unchanged here and must be non-empty, as doDdcWrite asserts.
            doDdcWrite(i2cBusAddress, writeCommand, data, true);
        } else {
            // Prepends the command byte: command 0x03 with data {0x10, 0x20} sends {0x03, 0x10,
            // 0x20}, and empty data sends the command alone.
            byte[] sendBuffer = new byte[data.length + 1];
            sendBuffer[0] = writeCommand;
            System.arraycopy(data, 0, sendBuffer, 1, data.length);
            doDdcWrite(i2cBusAddress, writeCommand, sendBuffer, false);
        }
    }

    @Override
    protected final void doClose() {
        // Only sets the stored handle to -1 and makes no native call, just as doOpen opens
        // nothing.
        setHandle(-1);
    }


    /**
     * Reads exactly length bytes from the native layer into a fresh buffer, then copies them to
     * the start of data. data must hold at least length bytes or the copy throws
     * IndexOutOfBoundsException, and a length of 0 still makes the native call.
     */
    protected final void doDdcRead(byte i2cBusAddress, byte readCommand, byte[] data, final int length,
            boolean setCommand)
                    throws ResourceException {

        AbstractNvidiaDdcWindowsSetting setting = getNvidiaDDCSetting();

        NvidiaDeviceConfiguration deviceConfiguration = setting.getDeviceConfiguration();

        byte[] outBuffer = new byte[length];

        // A first argument of true selects reading, and the configuration's display mask fills the
        // native displayID parameter.
        jniReadWrite(true,
                deviceConfiguration.getPhysicalGpuHandle(),
                deviceConfiguration.getDisplayMask(),
                i2cBusAddress,
                readCommand,
                deviceConfiguration.getI2cSpeed(),
                outBuffer,
                setCommand);
        // Copy the read bytes into the caller's buffer.
        System.arraycopy(outBuffer, 0, data, 0, (length));
    }

    /**
     * Sends data as given; callers decide whether it already starts with the command byte.
     */
    protected final void doDdcWrite(byte i2cBusAddress, byte writeCommand, byte[] data, boolean setCommand)
            throws ResourceException {
        assert data != null;
        assert data.length > 0;
        NvidiaDeviceConfiguration deviceConfiguration = getNvidiaDDCSetting().getDeviceConfiguration();

        jniReadWrite(
                false,
                deviceConfiguration.getPhysicalGpuHandle(),
                deviceConfiguration.getDisplayMask(),
                i2cBusAddress,
                writeCommand,
                deviceConfiguration.getI2cSpeed(),
                data,
                setCommand);
    }



    @Override
    protected final void doOpen() throws ResourceException {
        // Nothing to do.
    }
    /**
     * Gets the NvidiaDDCSetting object of the DDC connection.
     * @return the NvidiaDDCSetting
     * @throws ResourceException when setting is no NvidiaDDCSetting
     */
    private AbstractNvidiaDdcWindowsSetting getNvidiaDDCSetting() throws ResourceException {
        DDCSetting setting = getDDCSetting();
        if (setting instanceof AbstractNvidiaDdcWindowsSetting) {
            return (AbstractNvidiaDdcWindowsSetting) setting;
        }
        throw new ResourceException("wrong setting");
    }

    @Override
    public final I2cBus getI2cBus() {
        // Each call builds a new bus view. It fetches the setting on every transfer, so it always
        // targets the connection's current configuration.
        return new I2cBus() {

            @Override
            public void write(final int i2cAddress, final byte[]... transferDataList) throws IOException {
                // Each array is a separate transfer with no read, and an empty array sends
                // nothing.
                for (byte[] data: transferDataList) {
                    writeRead(i2cAddress, null, 0, data, 0, data.length);
                }
            }

            @Override
            public void writeRead(final int i2cAddress, final byte[] rcvBuffer, final int rcvBufferLength,
                    final byte[] sendBuffer, final int off, final int len) throws IOException {
                AbstractNvidiaDdcWindowsSetting setting = getNvidiaDDCSetting();
                NvidiaDeviceConfiguration deviceConfiguration = setting.getDeviceConfiguration();

                // Copies len bytes starting at off so the native call gets a buffer of exact size;
                // a null buffer or a len of 0 skips the write and only reads.
                if (sendBuffer != null && len > 0) {
                    byte[] buffer = new byte[len];
                    System.arraycopy(sendBuffer, off, buffer, 0, len);
                    jniReadWrite(false,
                            deviceConfiguration.getPhysicalGpuHandle(),
                            deviceConfiguration.getDisplayMask(),
                            (byte) i2cAddress,
                            (byte) 0,
                            deviceConfiguration.getI2cSpeed(),
                            buffer,
                            false);
                }

                // Reads into a temporary buffer and copies rcvBufferLength bytes into rcvBuffer,
                // which must be non-null and at least that long.
                if (rcvBufferLength > 0) {
                    byte[] rcvBuf = new byte[rcvBufferLength];
                    jniReadWrite(true,
                            deviceConfiguration.getPhysicalGpuHandle(),
                            deviceConfiguration.getDisplayMask(),
                            (byte) i2cAddress,
                            (byte) 0,
                            deviceConfiguration.getI2cSpeed(),
                            rcvBuf,
                            false);
                    System.arraycopy(rcvBuf, 0, rcvBuffer, 0, rcvBufferLength);
                }

            }

            @Override
            public String getPortId() {
                return getCommSetting().getPhysicalPortId();
            }
        };
    }


    /**
     * Gets the bit mask of the active outputs of the GPU.
     */
    private native static synchronized int jniGPUGetActiveOutputs(int physicalGpuHandle)
            throws ResourceException;

    /**
     * All native methods are static synchronized, so they share the class lock and no two of them
     * run at once from Java.
     */
    private native static synchronized int jniGetAssociatedDisplayOutputId(int hNvidiaDisplay)
            throws ResourceException;

    /**
     * Returns the physical GPU handles driving the display;
     * getDeviceConfigurationsForDisplayNumber makes one configuration per entry.
     */
    private native static synchronized int[] jniGetPhysicalGPUsFromDisplay(int hNvidiaDisplay) throws ResourceException;

    /**
     * Takes a name such as \\.\DISPLAY1 from getDisplayName and returns the handle that the two
     * lookups above consume.
     */
    private native static synchronized int jniGetAssociatedNvidiaDisplayHandle(String displayName)
            throws ResourceException;

    //Read write but with set command or not
    private native static synchronized void jniReadWrite(boolean direction, int physicalGpuHandle, int displayID,
            byte i2cAddress, byte commandByte, int i2cSpeed, byte[] buffer, boolean setCommand)
                    throws ResourceException;

    /**
     * Called once from the static initializer; if it fails, getAvailableSettings returns nothing
     * and the constructor assertion fails.
     */
    private native static synchronized void jniInitialize() throws ResourceException;
}

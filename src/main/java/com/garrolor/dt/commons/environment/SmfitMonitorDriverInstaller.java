package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.environment.SetupFunctionsWindows.DeviceRegistryProperty;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.InfContext;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.KeyType;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.SpDeviceInfoData;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.SpDeviceInstallParams;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.SpDeviceInstallParams.Flags;
import com.garrolor.dt.commons.environment.SetupFunctionsWindows.SpDeviceInstallParams.FlagsEx;
import com.garrolor.dt.commons.io.CommandHelper;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;

/**
 * Helper class for installing the SMfitMon driver.
 */
public final class SmfitMonitorDriverInstaller {

    private static final String MANUFACTURER = "Manufacturer"; //$NON-NLS-1$

    /**
     * Section of the inf whose lines list devices to skip. Field 5 of each line is matched against
     * the device description.
     */
    private static final String SECTION_DEVICE_EXCEPTIONS = "SMfitMon.AddReg.DeviceExceptions"; //$NON-NLS-1$

    /**
     * Service name, compared case-insensitively with a device's SERVICE property, that tells
     * whether this driver already serves the device.
     */
    private static final String SERVICE = "SMfitMon"; //$NON-NLS-1$

    private static final String VERSION = "Version"; //$NON-NLS-1$

    private final String driverPath;
    /**
     * Filled by enumerateExistingDevices and then pruned by isInstallationDemanded. It holds the
     * devices installDriver works on, so its content depends on the last call of that method.
     */
    private final Collection<ExistingDeviceInfo> existingDevices = new ArrayList<>();
    private boolean rebootNeeded;
    /**
     * Version from the inf's DriverVer entry, read once and cached for the lifetime of this
     * instance.
     */
    private String version;

    /**
     * Creates a new instance of the SMfitMonitorDriverInstaller class.
     * 
     * @param driverPath
     *            The directory containing the SMfitMon.inf file.
     */
    public SmfitMonitorDriverInstaller(String driverPath) {
        Verify.stringNotNullOrEmpty(driverPath, driverPath);
        // Only Windows has the SetupAPI calls used here, so other systems are rejected at
        // construction.
        if (OSType.detect() != OSType.WINDOWS) {
            throw new UnsupportedOSTypeException(
                    "SmfitMonitorDriverInstaller is only supported on Windows Operating Systems");
        }
        this.driverPath = driverPath;
    }

    /**
     * Gets the number of devices that need the driver to be installed.<br/>
     * <b>Excluded devices will NOT be counted!</b>
     * 
     * @return The number of devices to install.
     */
    public int getNumberofDevicesToInstall() {
        // Reflects the last isInstallationDemanded call, so it is 0 before that method has run on
        // this instance.
        return getExistingDevices().size();
    }

    /**
     * Performs the installation of the Driver / INF- File using the SetupDix* functions.
     * 
     * @throws SetupFunctionsException
     */
    public void installDriver() throws SetupFunctionsException {
        // Reset so that a reboot request from an earlier run is not reported again.
        setRebootNeeded(false);

        // Order matters here. When the list is empty, isInstallationDemanded is called and fills
        // it as a side effect. When it is not empty, the list from an earlier
        // isInstallationDemanded call is used as it is.
        if (getExistingDevices().size() == 0 && !isInstallationDemanded()) {
            // no device needs the SMFitMon driver installed -> ready  
            return;
        }

        for (ExistingDeviceInfo deviceInfo : getExistingDevices()) {
            installSingleDevice(deviceInfo);
        }

        // Any device can set the flag, so at most one prompt is shown, after all devices are done.
        if (isRebootNeeded()) {
            SetupFunctionsWindows.setupPromptReboot();
        }
    }

    /**
     * Determines if a installation of the SMfitMon Driver is necessary.<br/>
     * <b>Excluded devices will NOT be counted!</b>
     * 
     * @return {@code true} if installation is needed; {@code false} otherwise.
     * @throws SetupFunctionsException
     */
    public boolean isInstallationDemanded() throws SetupFunctionsException {
        // enumerate supported devices from inf file
        Collection<SupportedDeviceInfo> supportedDevices = enumerateSupportedDevices();
        // Returning here skips enumerating existing devices, so the existing collection keeps its
        // earlier content.
        if (supportedDevices.isEmpty()) {
            return false;
        }

        // enumerate monitor devices installed at the system
        enumerateExistingDevices();
        if (getExistingDevices().isEmpty()) {
            // no existing device -> ready    
            return false;
        }

        // enumerate all excluded devices
        Collection<String> excludedDevices = enumerateExcludedDevices();

        // the excluded devices will NOT be handled, so we remove them from existing monitor collection
        removeExcludedDevices(excludedDevices);

        // Removals are collected first because removing while iterating the collection would throw
        // ConcurrentModificationException.
        Collection<ExistingDeviceInfo> toRemove = new ArrayList<>();
        // remove devices that are not supported or whose driver is already up to date
        for (ExistingDeviceInfo deviceInfo : getExistingDevices()) {
            if (isDeviceSupported(deviceInfo, supportedDevices)) {
                if (isDriverAlreadyInstalledAndUpToDate(deviceInfo)) {
                    toRemove.add(deviceInfo);
                }
            }
            else {
                toRemove.add(deviceInfo);
            }
        }
        // What remains is supported by the inf and has either another service or an older or
        // unreadable driver version.
        getExistingDevices().removeAll(toRemove);

        // if there are monitor drivers left we have to install them...
        if (getExistingDevices().isEmpty()) {
            return false;
        }

        return true;
    }

    public boolean isRebootNeeded() {
        return rebootNeeded;
    }

    /**
     * The 64-bit install helper is expected in the driver directory, next to the inf.
     */
    protected final String getInstallSMfitMonX64ExePath() {
        return getDriverPath() + File.separator + "InstallSMfitMon_x64.exe"; //$NON-NLS-1$
    }

    private Collection<String> enumerateExcludedDevices() throws SetupFunctionsException {
        // open the inf file
        int handle = SetupFunctionsWindows.setupOpenInfFile(getInfFilePath());

        // set initial search context
        InfContext infContext = new InfContext();
        // Positions the context on the exceptions section. Each line is then fetched by index
        // below.
        SetupFunctionsWindows.setupFindFirstLine(handle, SECTION_DEVICE_EXCEPTIONS, "", infContext);

        // get the number of device exceptions and iterate through them
        long lineCount = SetupFunctionsWindows.setupGetLineCount(handle, SECTION_DEVICE_EXCEPTIONS);
        Collection<String> excludedDevices = new ArrayList<>();
        for (int i = 0; i < lineCount; i++) {
            // Reuses the same context. Field 5 of the line is taken as the name of the device to
            // exclude.
            SetupFunctionsWindows.setupGetLineByIndex(handle, SECTION_DEVICE_EXCEPTIONS, i, infContext);
            // get the device name of line i
            excludedDevices.add(SetupFunctionsWindows.setupGetStringField(infContext, 5));
        }

        // Close the inf file
        SetupFunctionsWindows.setupCloseInfFile(handle);

        return excludedDevices;
    }

    private void enumerateExistingDevices() throws SetupFunctionsException {
        getExistingDevices().clear();

        // Device info set for the monitor setup class only. It is destroyed in the finally block
        // even when enumeration throws.
        int hDeviceInfoSet = SetupFunctionsWindows.setupDiGetClassDevs(SetupFunctionsWindows.Guid.MonitorGUID);

        try {
            long index = 0;

            do {
                // enumerate device and add to list
                SpDeviceInfoData spDeviceInfoData = SetupFunctionsWindows.setupDiEnumDeviceInfo(hDeviceInfoSet, index++);
                if (spDeviceInfoData == null) {
                    // no more devices -> return
                    return;
                }
                ExistingDeviceInfo existingDeviceInfo = new ExistingDeviceInfo();
                existingDeviceInfo.setInstanceID(SetupFunctionsWindows.setupDiGetDeviceInstanceId(hDeviceInfoSet,
                        spDeviceInfoData));
                existingDeviceInfo.setHardwareID(SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(hDeviceInfoSet,
                        spDeviceInfoData, DeviceRegistryProperty.HARDWAREID));
                existingDeviceInfo.setName(SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(hDeviceInfoSet,
                        spDeviceInfoData, DeviceRegistryProperty.DEVICEDESC));
                existingDeviceInfo.setDriverKey(SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(hDeviceInfoSet,
                        spDeviceInfoData, DeviceRegistryProperty.DRIVER));
                existingDeviceInfo.setPdo(SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(hDeviceInfoSet,
                        spDeviceInfoData, DeviceRegistryProperty.PHYSICAL_DEVICE_OBJECT_NAME));
                existingDeviceInfo.setManufacturer(SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(
                        hDeviceInfoSet, spDeviceInfoData, DeviceRegistryProperty.MFG));
                // A device without a readable SERVICE property gets "none", which never equals
                // SERVICE, so it counts as not having this driver.
                try {
                    existingDeviceInfo.setService(SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(hDeviceInfoSet,
                            spDeviceInfoData, DeviceRegistryProperty.SERVICE));
                }
                catch (SetupFunctionsException e) {
                    existingDeviceInfo.setService("none"); //$NON-NLS-1$
                }

                // Failures here are only logged. The driver fields stay null, and a null driver
                // version later counts as not up to date.
                try {
                    int regKey = SetupFunctionsWindows.setupDiOpenDevRegKey(hDeviceInfoSet, spDeviceInfoData,
                            KeyType.DIREG_DRV);

                    existingDeviceInfo.setDriverDate(SetupFunctionsWindows.regQueryValueEx(regKey, "DriverDate")); //$NON-NLS-1$
                    existingDeviceInfo.setDriverVersion(SetupFunctionsWindows.regQueryValueEx(regKey, "DriverVersion")); //$NON-NLS-1$
                    existingDeviceInfo.setDriverName(SetupFunctionsWindows.regQueryValueEx(regKey, "DriverDesc")); //$NON-NLS-1$
                    existingDeviceInfo.setDriverManufacturer(SetupFunctionsWindows
                            .regQueryValueEx(regKey, "ProviderName")); //$NON-NLS-1$

                    SetupFunctionsWindows.regCloseKey(regKey);
                }
                catch (SetupFunctionsException e) {
                    LogHelper.debug(this, "Error occurred when reading driver information: " + e.getMessage()); //$NON-NLS-1$
                }

                // The device is added even when its driver information could not be read.
                getExistingDevices().add(existingDeviceInfo);
            } while (true);
        }
        finally {
            SetupFunctionsWindows.setupDiDestroyDeviceInfoList(hDeviceInfoSet);
        }

    }

    private Collection<SupportedDeviceInfo> enumerateSupportedDevices() throws SetupFunctionsException {
        // open the inf file
        int hInf = SetupFunctionsWindows.setupOpenInfFile(getInfFilePath());

        // set initial search context
        InfContext infContext = new InfContext();
        // The first line of the Manufacturer section names the models section in field 1.
        SetupFunctionsWindows.setupFindFirstLine(hInf, MANUFACTURER, "", infContext); //$NON-NLS-1$

        // read the name of the device list section from the manufacturer entry
        String deviceListSectionName = SetupFunctionsWindows.setupGetStringField(infContext, 1);
        SetupFunctionsWindows.setupFindFirstLine(hInf, deviceListSectionName, "", infContext); //$NON-NLS-1$

        // get the number of devices and iterate through all the drivers
        long numberSupportedDevices = SetupFunctionsWindows.setupGetLineCount(hInf, deviceListSectionName);
        Collection<SupportedDeviceInfo> supportedDevices = new ArrayList<>();
        // Each line of the models section describes one supported device and is read by its index.
        for (int i = 0; i < numberSupportedDevices; i++) {
            supportedDevices.add(readSupportedDeviceInfo(hInf, deviceListSectionName, i));
        }

        // Close the inf file
        SetupFunctionsWindows.setupCloseInfFile(hInf);

        return supportedDevices;
    }

    private String getDriverPath() {
        Verify.stringNotNullOrEmpty("driverPath", driverPath);
        return driverPath;
    }

    private Collection<ExistingDeviceInfo> getExistingDevices() {
        return existingDevices;
    }

    private String getInfFilePath() {
        return getDriverPath() + File.separator + "SMfitMon.inf"; //$NON-NLS-1$
    }

    private String getVersion() throws SetupFunctionsException {
        // Lazily loaded, so a change to the inf after the first read is not seen by this instance.
        if (version == null) {
            version = readSMfitMonVersion();
        }
        return version;
    }

    private void installSingleDevice(ExistingDeviceInfo deviceInfo) throws SetupFunctionsException {
        Verify.stringNotNullOrEmpty("InstanceID", deviceInfo.getInstanceID());

        // The architecture decides between calling SetupAPI in this process and running the 64-bit
        // helper executable. Any other architecture throws.
        OSArchitecture architecture = OSArchitecture.detect();
        switch (architecture) {
        case X86_32:
            installSingleDevice32BitWindows(deviceInfo);
            break;

        case X86_64:
            installSingleDevice64BitWindows(deviceInfo);
            break;

        default:
            throw new UnsupportedOSArchitectureException("OSArchitecture " + architecture
                    + " is not supported by this method");
        }
    }

    private void installSingleDevice32BitWindows(ExistingDeviceInfo deviceInfo) throws SetupFunctionsException {
        // Create a DeviceInfoList
        int deviceInfoSet = SetupFunctionsWindows.setupDiCreateDeviceInfoList();

        try {
            // Open the existing device
            SpDeviceInfoData deviceInfoData = SetupFunctionsWindows.setupDiOpenDeviceInfo(deviceInfoSet,
                    deviceInfo.getInstanceID());
            // Attach the device to the DeviceInfoList
            SetupFunctionsWindows.setupDiSetSelectedDevice(deviceInfoSet, deviceInfoData);

            // first get the parameters, then add the DI_ENUMSINGLEINF flag to the structure, so that only
            // the given inf file is used
            SpDeviceInstallParams deviceInstallParams = SetupFunctionsWindows.setupDiGetDeviceInstallParams(
                    deviceInfoSet, deviceInfoData);
            // The flag is ORed into the current value so that flags already set are kept.
            deviceInstallParams.setFlags(deviceInstallParams.getFlags()
                    | Flags.DI_ENUMSINGLEINF.getValue());
            deviceInstallParams.setDriverPath(getInfFilePath());
            // Also allows drivers that are marked as excluded from selection to be chosen.
            deviceInstallParams.setFlagsEx(deviceInstallParams.getFlagsEx()
                    | FlagsEx.DI_FLAGSEX_ALLOWEXCLUDEDDRVS.getValue());
            // The parameters are stored before the driver list is built, so that the list is
            // limited to this inf.
            SetupFunctionsWindows.setupDiSetDeviceInstallParams(deviceInfoSet, deviceInfoData, deviceInstallParams);

            // Create a device driver list
            SetupFunctionsWindows.setupDiBuildDriverInfoList(deviceInfoSet, deviceInfoData);
            // Set up the installer calls for installing from the specific inf file
            SetupFunctionsWindows.setupDiCallClassInstaller(deviceInfoSet, deviceInfoData);
            // Do the actual installation. If we need a reboot due to installation,
            // that's returned by the call
            if (SetupFunctionsWindows.installSelectedDriver(deviceInfoSet, true)) {
                setRebootNeeded(true);
            }

        }
        finally {
            // Destroy the DeviceInfoList again
            SetupFunctionsWindows.setupDiDestroyDeviceInfoList(deviceInfoSet);
        }
    }

    private void installSingleDevice64BitWindows(ExistingDeviceInfo deviceInfo) throws SetupFunctionsException {
        // Result file written by the helper in the temp folder. The same name is reused for every
        // device.
        String resultFileName = Env.getTmpFolder() + File.separator + "InstallSMfitMon_x64.result"; //$NON-NLS-1$

        // Each argument is quoted so that paths containing spaces stay single arguments, in the
        // order exe, instance ID, inf path, result file.
        String cmd = String.format("\"%s\" \"%s\" \"%s\" \"%s\"", getInstallSMfitMonX64ExePath(), //$NON-NLS-1$
                deviceInfo.getInstanceID(), getInfFilePath(), resultFileName);

        try {
            CommandHelper.execAndWaitForResult(cmd);

            byte[] data = FileUtils.readFileToByteArray(new File(resultFileName));
            // Byte 0 equal to 1 means success. Any other value is reported as a failure, together
            // with that value.
            if (data[0] != 1) {
                throw new SetupFunctionsException("Installation failed - data[0] in result file: " + data[0]);
            }

            // Byte 1 equal to 1 means the helper asks for a reboot.
            if (data[1] == 1) {
                setRebootNeeded(true);
            }
        }
        catch (IOException e) {
            // I/O failures are rethrown as SetupFunctionsException, so callers handle a single
            // exception type.
            throw new SetupFunctionsException("IOException occured", e);
        }
    }

    /**
     * Hardware IDs are compared case-insensitively. The result is false for an empty supported
     * list or for a device without a hardware ID.
     */
    private boolean isDeviceSupported(ExistingDeviceInfo existingDevice, Collection<SupportedDeviceInfo> supportedDevices) {
        for (SupportedDeviceInfo supportedDeviceInfo : supportedDevices) {
            // just compare hardware IDs
            if (existingDevice.hardwareID == null) {
                // no hardwareID to compare with -> treat this device as not supported
                return false;
            }
            if (supportedDeviceInfo.hardwareID.compareToIgnoreCase(existingDevice.hardwareID) == 0) {
                // devices match
                return true;
            }
        }

        return false;
    }

    /**
     * Find out if driver version installed at system is same or newer than driver version at inf file.
     */
    private boolean isDriverAlreadyInstalledAndUpToDate(ExistingDeviceInfo deviceInfo) throws SetupFunctionsException {
        // A device not served by SMfitMon is never up to date, whatever its version.
        if (deviceInfo.getService().compareToIgnoreCase(SERVICE) != 0) {
            return false;
        }

        List<Integer> infVersion = new ArrayList<>();

        // get the version .. parse into integer list
        String versionText = getVersion().replace('.', ' ');
        StringTokenizer tokenizer = new StringTokenizer(versionText);
        while (tokenizer.hasMoreTokens()) {
            infVersion.add(Integer.parseInt(tokenizer.nextToken()));
        }

        List<Integer> installedVersion = new ArrayList<>();

        // A device whose driver version could not be read is treated as needing installation.
        if (deviceInfo.getDriverVersion() == null) {
            return false;
        }

        // get the installed version .. parse into integer list
        versionText = deviceInfo.getDriverVersion().replace('.', ' ');
        tokenizer = new StringTokenizer(versionText);
        while (tokenizer.hasMoreTokens()) {
            installedVersion.add(Integer.parseInt(tokenizer.nextToken()));
        }

        // add 0 to fill the shorter vector
        while (infVersion.size() < installedVersion.size()) {
            // add zeros at the end
            infVersion.add(0);
        }
        // Padding goes to the end. An inf "3.1" against an installed "3.1.1" compares [3, 1, 0]
        // with [3, 1, 1].
        while (infVersion.size() > installedVersion.size()) {
            // add zeros at the end
            installedVersion.add(0);
        }

        // now both have the same size
        if (infVersion.size() < installedVersion.size()) {
            return false;
        }

        // Elements are compared from the first one, and the first difference decides. Installed
        // [1, 2, 4] against inf [1, 2, 3] gives true.
        for (int i = 0; i < installedVersion.size(); i++) {
            if (installedVersion.get(i) > infVersion.get(i)) {
                // installed is newer
                return true;
            }
            if (installedVersion.get(i) < infVersion.get(i)) {
                // at inf file ist a newer version
                return false;
            }
        }

        // installed is same or newer like driver in inf
        return true;
    }

    private String readSMfitMonVersion() throws SetupFunctionsException {
        InfContext infContext = new InfContext();

        // open the inf file
        int handle = SetupFunctionsWindows.setupOpenInfFile(getInfFilePath());

        // fetch entries in section Version
        SetupFunctionsWindows.setupFindFirstLine(handle, VERSION, "", infContext); //$NON-NLS-1$

        // fetch entry DriverVer
        SetupFunctionsWindows.setupFindNextMatchLine(infContext, "DriverVer"); //$NON-NLS-1$

        String versionDriver = SetupFunctionsWindows.setupGetStringField(infContext, 2);

        // Close the inf file
        SetupFunctionsWindows.setupCloseInfFile(handle);

        return versionDriver;
    }

    private SupportedDeviceInfo readSupportedDeviceInfo(int hInf, String section, int index)
            throws SetupFunctionsException {
        // set initial search context
        InfContext infContext = new InfContext();
        // Field 0 is the line key, the device description. Fields 1 and 2 are the install section
        // and the hardware ID.
        SetupFunctionsWindows.setupGetLineByIndex(hInf, section, index, infContext);

        SupportedDeviceInfo supportedDeviceInfo = new SupportedDeviceInfo(
                // Supported device name
                SetupFunctionsWindows.setupGetStringField(infContext, 0),
                // Supported device installation section
                SetupFunctionsWindows.setupGetStringField(infContext, 1),
                // Supported device hardware ID
                SetupFunctionsWindows.setupGetStringField(infContext, 2));
        return supportedDeviceInfo;
    }

    private void removeExcludedDevices(Collection<String> excludedDevices) {
        Collection<ExistingDeviceInfo> toRemove = new ArrayList<>();

        for (ExistingDeviceInfo existingDeviceInfo : getExistingDevices()) {
            for (String excludedDeviceName : excludedDevices) {
                // The device description must match the excluded name exactly, including case.
                if (existingDeviceInfo.getName().equals(excludedDeviceName)) {
                    // add to list: device is excluded
                    toRemove.add(existingDeviceInfo);
                    // One match is enough, and the break keeps the same device from being added
                    // twice.
                    break;
                }
            }
        }
        for (ExistingDeviceInfo remove : toRemove) {
            getExistingDevices().remove(remove);
        }
    }

    private void setRebootNeeded(boolean rebootNeeded) {
        this.rebootNeeded = rebootNeeded;
    }
    
    
    /**
     * Snapshot of one present monitor and its driver registry values. Fields stay null when a read
     * fails.
     */
    private static final class ExistingDeviceInfo {
    
        private String driverDate;
        private String driverDescription;
        private String driverKey;
        private String driverManufacturer;
        private String driverName;
        private String driverVersion;
        private String hardwareID;
        private String instanceID;
        private String manufacturer;
        private String name;
        private String pdo;
        private String service;
    
        public ExistingDeviceInfo() {
            super();
        }
    
        public String getDriverDate() {
            return driverDate;
        }
    
        public String getDriverDescription() {
            return driverDescription;
        }
    
        public String getDriverKey() {
            return driverKey;
        }
    
        public String getDriverManufacturer() {
            return driverManufacturer;
        }
    
        public String getDriverName() {
            return driverName;
        }
    
        public String getDriverVersion() {
            return driverVersion;
        }
    
        public String getHardwareID() {
            return hardwareID;
        }
    
        public String getInstanceID() {
            return instanceID;
        }
    
        public String getManufacturer() {
            return manufacturer;
        }
    
        public String getName() {
            return name;
        }
    
        public String getPdo() {
            return pdo;
        }
    
        public String getService() {
            return service;
        }
    
        public void setDriverDate(String driverDate) {
            this.driverDate = driverDate;
        }
    
        public void setDriverDescription(String driverDescription) {
            this.driverDescription = driverDescription;
        }
    
        public void setDriverKey(String driverKey) {
            this.driverKey = driverKey;
        }
    
        public void setDriverManufacturer(String driverManufacturer) {
            this.driverManufacturer = driverManufacturer;
        }
    
        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }
    
        public void setDriverVersion(String driverVersion) {
            this.driverVersion = driverVersion;
        }
    
        public void setHardwareID(String hardwareID) {
            this.hardwareID = hardwareID;
        }
    
        public void setInstanceID(String instanceID) {
            this.instanceID = instanceID;
        }
    
        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }
    
        public void setName(String name) {
            this.name = name;
        }
    
        public void setPdo(String pdo) {
            this.pdo = pdo;
        }
    
        public void setService(String service) {
            this.service = service;
        }
    
        @Override
        public String toString() {
            return String.format("DriverDate: %s   DriverDescription: %s   DriverKey: %s   DriverManufacturer: %s"
                    + "   DriverName: %s   DriverVersion: %s   HardwareID: %s   InstanceID: %s   Manufacturer: %s   Name: %s"
                    + "   PDO: %s   Service: %s", driverDate, driverDescription, driverKey, driverManufacturer, driverName,
                    driverVersion, hardwareID, instanceID, manufacturer, name, pdo, service);
        }
    
    }
    
    
    /**
     * One model line of the inf, holding description, install section and hardware ID.
     */
    private static final class SupportedDeviceInfo {
    
        private final String hardwareID;
        private final String installationSection;
        private final String name;
    
    
        public SupportedDeviceInfo(String name, String installationSection, String hardwareID) {
            super();
            this.name = name;
            this.installationSection = installationSection;
            this.hardwareID = hardwareID;
        }
    
    
        public String getHardwareID() {
            return hardwareID;
        }
    
    
        public String getInstallationSection() {
            return installationSection;
        }
    
    
        public String getName() {
            return name;
        }
    
        @Override
        public String toString() {
            return String.format("Name: %s   InstallationSection: %s   HardwareID: %s", name, installationSection, hardwareID);
        }
    
    }
    

}

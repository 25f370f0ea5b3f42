package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class maps some basic windows setup and system functions into java. All functions are hosted by a native
 * library that is loaded when this class is initialized.
 */
public final class SetupFunctionsWindows {

    static {
        // Every native method in this class needs this library. isAvailable() reports whether the
        // load succeeded through the same JNILoader.
        JNILoader.tryLoadLibrary(SetupFunctionsWindows.class);
    }

    /**
     * infContextData is the InfContext array, and the native side writes the located line into it.
     */
    private static native void jniSetupGetLineByIndex(int infHandle, String section, int index, long[] infContextData)
            throws SetupFunctionsException;

    private static native void jniSetupFindFirstLine(int infHandle, String section, String key, long[] infContextData)
            throws SetupFunctionsException;

    /**
     * Reads and updates the same context array in place.
     */
    private static native void jniSetupFindNextMatchLine(long[] infContextData, String key)
            throws SetupFunctionsException;

    private static native long jniSetupGetLineCount(int infHandle, String section) throws SetupFunctionsException;

    /**
     * Reads the line position from the context array without changing it.
     */
    private static native String jniSetupGetStringField(long[] infContextData, int fieldIndex)
            throws SetupFunctionsException;

    private static native int jniSetupOpenInfFile(String fileName) throws SetupFunctionsException;

    /**
     * See the SetupDiBuildDriverInfoList function for further information.
     *
     * @param deviceInfoSet Buffer to a device information set. Specifies a device information set for which to
     *                      retrieve driver information.
     * @param devInst       SP_DEVINFO_DATA.DevInst
     * @param internalUse   SP_DEVINFO_DATA.Reserved
     * @param guidData1     refers to Data1 of GUID of SP_DEVINFO_DATA.ClassGuid.Data1
     * @param guidData2     refers to Data2 of GUID of SP_DEVINFO_DATA.ClassGuid.Data2
     * @param guidData3     refers to Data3 of GUID of SP_DEVINFO_DATA.ClassGuid.Data3
     * @param guidData4     refers to Data4 of GUID of SP_DEVINFO_DATA.ClassGuid.Data4
     * @throws SetupFunctionsException if the driver information list could not be built
     */
    private static native void jniSetupDiBuildDriverInfoList(int deviceInfoSet, long[] devInst,
                                                             long[] internalUse,
                                                             long[] guidData1,
                                                             int[] guidData2,
                                                             int[] guidData3,
                                                             byte[] guidData4)
            throws SetupFunctionsException;

    /**
     * See the SetupDiCallClassInstaller function for further information.
     *
     * @param deviceInfoSet Buffer to a device information set for which to retrieve driver information.
     * @param devInst       SP_DEVINFO_DATA.DevInst
     * @param internalUse   SP_DEVINFO_DATA.Reserved
     * @param guidData1     refers to Data1 of GUID of SP_DEVINFO_DATA.ClassGuid.Data1
     * @param guidData2     refers to Data2 of GUID of SP_DEVINFO_DATA.ClassGuid.Data2
     * @param guidData3     refers to Data3 of GUID of SP_DEVINFO_DATA.ClassGuid.Data3
     * @param guidData4     refers to Data4 of GUID of SP_DEVINFO_DATA.ClassGuid.Data4
     * @throws SetupFunctionsException failed the install of driver
     */
    private static native void jniSetupDiCallClassInstaller(int deviceInfoSet, long devInst, long internalUse,
                                                            long guidData1, int guidData2, int guidData3,
                                                            byte[] guidData4) throws SetupFunctionsException;

    /**
     * Creates a DeviceInfoList and returns the reference of this list.<br> See the SetupDiCreateDeviceInfoList
     * function for further details.
     *
     * @return the reference to the created device info list.
     * @throws SetupFunctionsException is thrown whenever the a windows call returns that an failure occurred
     */
    private static native int jniSetupDiCreateDeviceInfoList() throws SetupFunctionsException;

    /**
     * Destroys an existing DeviceInfoList of a given reference.<br> See the SetupDiDestroyDeviceInfoList function
     * for further details.
     *
     * @param deviceInfoSet reference to device info list
     * @throws SetupFunctionsException is thrown whenever the a windows call returns that an failure occurred
     */
    private static native void jniSetupDiDestroyDeviceInfoList(int deviceInfoSet) throws SetupFunctionsException;

    /**
     * Retrieves the device information element at the given index of a device information set.
     *
     * @param deviceInfoSet reference to device info set
     * @param memberIndex   The index of the members to retrieve.
     * @param devInst       receives SP_DEVINFO_DATA.DevInst
     * @param internalUse   receives SP_DEVINFO_DATA.Reserved
     * @param guidData1     receives Data1 of SP_DEVINFO_DATA.ClassGuid
     * @param guidData2     receives Data2 of SP_DEVINFO_DATA.ClassGuid
     * @param guidData3     receives Data3 of SP_DEVINFO_DATA.ClassGuid
     * @param guidData4     receives Data4 of SP_DEVINFO_DATA.ClassGuid
     * @return {@code false} if there is no element at the given index
     * @throws SetupFunctionsException is thrown whenever the a windows call returns that an failure occurred
     */
    private static native boolean jniSetupDiEnumDeviceInfo(int deviceInfoSet, long memberIndex, long[] devInst,
                                                           long[] internalUse, long[] guidData1,
                                                           int[] guidData2, int[] guidData3,
                                                           byte[] guidData4)
            throws SetupFunctionsException;

    /**
     * Performs a detailed enumeration of all present devices. Device are within a given class, as specified by the
     * {@code guidName}
     *
     * @param guidName contains the name of the GUID
     * @return the reference to the detailed class of device info list
     * @throws SetupFunctionsException exception describing the reason of failure
     */
    private static native int jniSetupDiGetClassDevs(String guidName) throws SetupFunctionsException;

    /**
     * Returns the driver path and fills each one-element out array with one SP_DEVINSTALL_PARAMS
     * field.
     */
    private static native String jniSetupDiGetDeviceInstallParams(int deviceInfoSet, long devInst, long internalUse,
                                                                  long guidData1, int guidData2, int guidData3,
                                                                  byte[] guidData4, long[] flags, long[] flagsEx,
                                                                  int[] hwndParent, long[] pointerInstallMsgHandler,
                                                                  long[] pointerInstallMsgHandlerContext,
                                                                  int[] handleFileQueue, long[] classInstallReserved,
                                                                  long[] reserved) throws SetupFunctionsException;

    /**
     * See the SetupDiGetDeviceInstanceId function.
     * @param deviceInfoSet Handle to a DIF_Xxx specific device information set.
     * @param devInst SP_DEVINFO_DATA.DevInst
     * @param internalUse SP_DEVINFO_DATA.Reserved
     * @param guidData1 refers to Data1 of GUID of SP_DEVINFO_DATA.ClassGuid.Data1
     * @param guidData2 refers to Data2 of GUID of SP_DEVINFO_DATA.ClassGuid.Data2
     * @param guidData3 refers to Data3 of GUID of SP_DEVINFO_DATA.ClassGuid.Data3
     * @param guidData4 refers to Data4 of GUID of SP_DEVINFO_DATA.ClassGuid.Data4
     * @return the device instance ID.
     * @throws SetupFunctionsException is thrown whenever the a windows call returns that an failure occurred
     */
    private static native String jniSetupDiGetDeviceInstanceId(int deviceInfoSet, long devInst, long internalUse,
                                                               long guidData1, int guidData2, int guidData3,
                                                               byte[] guidData4) throws SetupFunctionsException;

    /**
     * property carries an SPDRP code from DeviceRegistryProperty.getProperty().
     */
    private static native String jniSetupDiGetDeviceRegistryProperty(int handle, long property, long devInst,
                                                                     long internalUse, long guidData1, int guidData2,
                                                                     int guidData3, byte[] guidData4)
            throws SetupFunctionsException;

    /**
     * Fills driverType, reserved, the three char buffers, driverDate and driverVersion in the
     * caller's arrays.
     */
    private static native void jniSetupDiGetSelectedDriver(int deviceInfoSet, long devInst, long internalUse,
                                                           long guidData1,
                                                           int guidData2, int guidData3, byte[] guidData4,
                                                           long[] driverType, long[] reserved, char[] description,
                                                           char[] manufacturerName, char[] providerName,
                                                           long[] driverDate, long[] driverVersion)
            throws SetupFunctionsException;

    /**
     * Fills the one-element arrays and the 8-byte guidData4 with the opened element's
     * SP_DEVINFO_DATA.
     */
    private static native void jniSetupDiOpenDeviceInfo(int deviceInfoSet, String deviceInstanceId, long[] devInst,
                                                        long[] internalUse,
                                                        long[] guidData1, int[] guidData2, int[] guidData3,
                                                        byte[] guidData4) throws SetupFunctionsException;

    /**
     * @param deviceInfoSet a handle to a DIF_Xxx specific device information set (see SetupDiCreateDeviceInfoList).
     * @param devInst       SP_DEVINFO_DATA.DevInst
     * @param internalUse   SP_DEVINFO_DATA.Reserved
     * @param guidData1     refers to Data1 of GUID of SP_DEVINFO_DATA.ClassGuid.Data1
     * @param guidData2     refers to Data2 of GUID of SP_DEVINFO_DATA.ClassGuid.Data2
     * @param guidData3     refers to Data3 of GUID of SP_DEVINFO_DATA.ClassGuid.Data3
     * @param guidData4     refers to Data4 of GUID of SP_DEVINFO_DATA.ClassGuid.Data4
     * @param keyType       One of the DIREG_XXX
     * @return the handle to the opened registry key
     * @throws SetupFunctionsException if this method fails an exception with an explaining description will be thrown.
     */
    private static native int jniSetupDiOpenDevRegKey(int deviceInfoSet, long devInst, long internalUse,
                                                      long guidData1, int guidData2, int guidData3,
                                                      byte[] guidData4, long keyType) throws SetupFunctionsException;

    /**
     * hwndParent is not among these parameters.
     */
    private static native void jniSetupDiSetDeviceInstallParams(int deviceInfoSet, long devInst, long internalUse,
                                                                long guidData1,
                                                                int guidData2, int guidData3, byte[] guidData4,
                                                                long flags, long flagsEx, long pointerInstallMsgHandler,
                                                                long pointerInstallMsgHandlerContext, int handleFileQueue,
                                                                long pointerClassInstallReserved, long reserved,
                                                                String driverPath)
            throws SetupFunctionsException;

    /**
     * @param deviceInfoSet contains handle to an device info list
     * @param devInst       SP_DEVINFO_DATA.DevInst
     * @param internalUse   SP_DEVINFO_DATA.Reserved
     * @param guidData1     refers to Data1 of GUID of SP_DEVINFO_DATA.ClassGuid.Data1
     * @param guidData2     refers to Data2 of GUID of SP_DEVINFO_DATA.ClassGuid.Data2
     * @param guidData3     refers to Data3 of GUID of SP_DEVINFO_DATA.ClassGuid.Data3
     * @param guidData4     refers to Data4 of GUID of SP_DEVINFO_DATA.ClassGuid.Data4
     * @throws SetupFunctionsException is thrown if the desired device could not be selected as selected device
     */
    private static native void jniSetupDiSetSelectedDevice(int deviceInfoSet, long devInst, long internalUse,
                                                           long guidData1,
                                                           int guidData2, int guidData3, byte[] guidData4)
            throws SetupFunctionsException;

    /**
     * Takes only the set handle and the backup switch. No device element is passed, so the call
     * acts on the set as a whole.
     */
    private static native boolean jniInstallSelectedDriver(int deviceInfoSet, boolean backup)
            throws SetupFunctionsException;

    /**
     * Closes the handle of the inf file.
     *
     * @param hInf represents a handle to an info struct defined in the system.
     */
    private static native void jniSetupCloseInfFile(int hInf);

    private static native void jniSetupPromptReboot();

    private static native String jniRegQueryValueEx(int key, String valueName) throws SetupFunctionsException;

    private static native void jniRegCloseKey(int key);

    /**
     * The name and data buffers go in with their capacities in valueNameSize and dataSize. The
     * native call reports the actual sizes back in those arrays.
     */
    private static native boolean jniRegEnumValue(int key, int index, byte[] valueName, int[] valueNameSize,
                                                  byte[] data, int[] dataSize, int[] type)
            throws SetupFunctionsException;

    /**
     * Size of the buffer used within native method regEnumValue.
     */
    private static final int enumValData = 4000;

    /**
     * This class is used to represent an INF_CONTEXT structure that must be used in the windows SetupApi, to provide
     * access to the INF file data.<br> This class is designed for internal use, not using it explicitly.
     *
     */
    public static final class InfContext {
        /**
         * This internal enum is used to access the array contents. They are intended to be accessed with the
         * getIndex() method. This class is designed for internal use, not using it explicitly.
         */
        private enum InfContextIndex {
            /**
             * This is the index for the internal INF structure.
             */
            INF(0),
            /**
             * This is the index for the desired INF structure.
             */
            CURRENT_INF(1),
            /**
             * This is the index for the internal SECTION structure.
             */
            SECTION(2),
            /**
             * This is the index for the internal LINE structure.
             */
            LINE(3);
            /**
             * This is the actual index to the array contents.
             */
            private final int index;

            /**
             * This constructor sets the index of the array content.<br>
             * This class is designed for internal use, not using it explicitly.
             *
             * @param index specifies the index of the array content.
             */
            private InfContextIndex(final int index) {
                this.index = index;
            }

            /**
             * This getter returns the actual array index of the enum constant. This method is designed for internal
             * use of the {@code InfContext} class.
             *
             * @return the actual array index
             */
            protected int getIndex() {
                return index;
            }
        }

        /**
         * This variable holds an array with four native values used in the SetupApi.<br> Do not set or get them
         * explicitly!
         */
        private final long[] infContextData = new long[InfContextIndex.values().length];

        /**
         * Fresh contexts start with four zero slots and get their meaning only from the first INF
         * native call.
         */
        protected InfContext() {
        }

        /**
         * This getter returns the native data given from the Windows SetupApi.<br> This getter is designed for
         * internal use of the {@code SetupFunctionsWindows} class.
         *
         * @return the array with the native parameter for the SetupApi functions.
         */
        private long[] getInfContextData() {
            // Returns the live array and not a copy. The INF natives write their results into it,
            // and that is how a context carries its position from setupFindFirstLine to
            // setupFindNextMatchLine.
            return infContextData;
        }
    }

    /**
     * This enum represents the DIREG_XXX key types used by the SetupDiOpenDevRegKey function.
     *
     */
    public enum KeyType {
        /**
         * Passed as the keyType argument of jniSetupDiOpenDevRegKey through getKey().
         */
        DIREG_DEV(0x00000001),
        DIREG_DRV(0x00000002),
        DIREG_BOTH(0x00000004);
        private final long key;

        /**
         * Constructs an {@code KeyType} with a given {@code key}.
         *
         * @param key the DIREG_XXX value
         */
        private KeyType(long key) {
            this.key = key;
        }

        /**
         * @return the key
         */
        public long getKey() {
            return key;
        }
    }

    /**
     * This is the constructor of a {@code SetupFunctionsWindows} instance. It is designed to be private, because this
     * class is a utility class and has not to be used with an instance. All mehtods are assigned to static.
     */
    private SetupFunctionsWindows() {
    }

    /**
     * This tries use the corresponded native method with a given {@code deviceInfoSet} to
     * install the selected driver.
     *
     * @param deviceInfoSet Handle to a device information set.
     * @param backup        Indicates if the previous driver should be saved or not.
     * @return if the method runs without an error code <code>true</code> will be returned else <code>false</code>.
     * @throws SetupFunctionsException is thrown whenever the a windows call returns that an failure occurred.
     */
    public static boolean installSelectedDriver(final int deviceInfoSet, final boolean backup)
            throws SetupFunctionsException {
        // Returns the native result as is, so false comes from native code and is not produced
        // here.
        return jniInstallSelectedDriver(deviceInfoSet, backup);
    }

    /**
     * Enumerates and returns information on display devices.
     *
     * @param devNum indicates the display device to obtain.
     * @return the display device
     * @throws SetupFunctionsException is thrown whenever the a windows call returns that an failure occurred.
     */
    public static DisplayDevice enumDisplayDevices(final int devNum) throws SetupFunctionsException {
        // The sizes follow the DISPLAY_DEVICE character fields: DeviceName holds 32, and
        // DeviceString, DeviceID and DeviceKey hold 128 each. stateFlags is a one-element out
        // array for the DWORD flags.
        final char[] deviceName = new char[32];
        final char[] deviceString = new char[128];
        final long[] stateFlags = new long[1];
        final char[] deviceID = new char[128];
        final char[] deviceKey = new char[128];
        // The int overload always sends an empty device name and selects by devNum.
        jniEnumDisplayDevices("", devNum, deviceName, deviceString, stateFlags, deviceID, deviceKey);
        final DisplayDevice displayDevice = new DisplayDevice(deviceID, deviceKey, deviceName, deviceString,
                stateFlags[0]);
        return displayDevice;
    }

    public static DisplayDevice enumDisplayDevices(final String device) throws SetupFunctionsException {
        final char[] deviceName = new char[32];
        final char[] deviceString = new char[128];
        final long[] stateFlags = new long[1];
        final char[] deviceID = new char[128];
        final char[] deviceKey = new char[128];
        // This overload always asks for index 0 of the named device.
        jniEnumDisplayDevices(device, 0, deviceName, deviceString, stateFlags, deviceID, deviceKey);
        final DisplayDevice displayDevice = new DisplayDevice(deviceID, deviceKey, deviceName, deviceString,
                stateFlags[0]);
        return displayDevice;
    }

    public static DisplayDevice enumDisplayDevices(final String device, final int devNum)
            throws SetupFunctionsException {
        final char[] deviceName = new char[32];
        final char[] deviceString = new char[128];
        final long[] stateFlags = new long[1];
        final char[] deviceID = new char[128];
        final char[] deviceKey = new char[128];
        jniEnumDisplayDevices(device, devNum, deviceName, deviceString, stateFlags, deviceID, deviceKey);
        final DisplayDevice displayDevice = new DisplayDevice(deviceID, deviceKey, deviceName, deviceString,
                stateFlags[0]);
        return displayDevice;
    }

    /**
     * This native method enumerates display devices.
     *
     * @param device       Device name, or NULL specifies the adapter. Device name of a display device obtained from a
     *                     previous call to EnumDisplayDevices. The application can also specify any other display
     *                     device name obtained by calling other functions.
     * @param devNum       Indicates the display device to obtain.
     * @param deviceName   receives the device name.
     * @param deviceString receives the device string.
     * @param stateFlags   receives the state flags.
     * @param deviceID     receives the device ID.
     * @param deviceKey    receives the device key.
     * @throws SetupFunctionsException is thrown whenever the a windows call returns that an failure occurred.
     */
    private static native void jniEnumDisplayDevices(String device, int devNum, char[] deviceName, char[] deviceString,
                                                     long[] stateFlags, char[] deviceID, char[] deviceKey)
            throws SetupFunctionsException;

    /**
     * This class represents the SP_DEVINSTALL_PARAMS structure holding the install parameters of a device.
     */
    public static final class SpDeviceInstallParams {
        /**
         * This enum specifies the available flags for the {@code flags} in the {@code SP_DEVINSTALL_PARAMS}
         * structure.
         *
         */
        enum Flags {
            DI_SHOWOEM(0x00000001),
            DI_SHOWCOMPAT(0x00000002),
            DI_SHOWCLASS(0x00000004),
            /**
             * 0x00000007 is DI_SHOWOEM | DI_SHOWCOMPAT | DI_SHOWCLASS (1 | 2 | 4), so testing for
             * it needs all three bits.
             */
            DI_SHOWALL(0x00000007),
            DI_NOVCP(0x00000008),
            DI_DIDCOMPAT(0x00000010),
            DI_DIDCLASS(0x00000020),
            DI_AUTOASSIGNRES(0x00000040),
            DI_NEEDRESTART(0x00000080),
            DI_NEEDREBOOT(0x00000100),
            DI_NOBROWSE(0x00000200),
            DI_MULTMFGS(0x00000400),
            DI_DISABLED(0x00000800),
            DI_GENERALPAGE_ADDED(0x00001000),
            DI_RESOURCEPAGE_ADDED(0x00002000),
            DI_PROPERTIES_CHANGE(0x00004000),
            DI_INF_IS_SORTED(0x00008000),
            DI_ENUMSINGLEINF(0x00010000),
            DI_DONOTCALLCONFIGMG(0x00020000),
            DI_INSTALLDISABLED(0x00040000),
            DI_COMPAT_FROM_CLASS(0x00080000),
            DI_CLASSINSTALLPARAMS(0x00100000),
            DI_NODI_DEFAULTACTION(0x00200000),
            DI_NOFILECOPY(0x01000000),
            DI_FORCECOPY(0x02000000),
            DI_DRIVERPAGE_ADDED(0x04000000),
            /**
             * The constants are not in numeric order, so only getValue() carries the bit. Ordinal
             * values do not correspond to flag positions.
             */
            DI_QUIETINSTALL(0x00800000),
            DI_USECI_SELECTSTRINGS(0x08000000),
            DI_OVERRIDE_INFFLAGS(0x10000000),
            DI_PROPS_NOCHANGEUSAGE(0x20000000),
            DI_NOSELECTICONS(0x40000000),
            /**
             * The L suffix is required. As an int, 0x80000000 is negative and would widen to the
             * long 0xFFFFFFFF80000000, which sets the upper 32 bits as well.
             */
            DI_NOWRITE_IDS(0x80000000L);
            /**
             * Specifies the flag in hexadecimal.
             */
            private final long value;

            /**
             * This private constructor constructs the {@code Flags}.
             *
             * @param value specifies the flag in hexadecimal.
             */
            private Flags(final long value) {
                this.value = value;
            }

            /**
             * This getter returns the {@code value} of this {@code Flags} instance.
             *
             * @return the {@code value} of this {@code Flags} instance.
             */
            public long getValue() {
                return this.value;
            }
        }

        /**
         * FlagsEx specifies the available flags for the {@code flagsEx} in the {@code SP_DEVINSTALL_PARAMS}
         * structure.
         *
         */
        enum FlagsEx {
            DI_FLAGSEX_CI_FAILED(0x00000004),
            DI_FLAGSEX_FILTERCLASSES(0x00000040),
            DI_FLAGSEX_USEOLDINFSEARCH(0x00000001),
            DI_FLAGSEX_APPENDDRIVERLIST(0x00040000),
            /**
             * DI_FLAGSEX_POWERPAGE_ADDED and DI_FLAGSEX_ALTPLATFORM_DRVSEARCH share 0x01000000. A
             * lookup by value cannot tell them apart.
             */
            DI_FLAGSEX_POWERPAGE_ADDED(0x01000000),
            DI_FLAGSEX_SETFAILEDINSTALL(0x00000080),
            DI_FLAGSEX_OLDINF_IN_CLASSLIST(0x00004000),
            DI_FLAGSEX_IN_SYSTEM_SETUP(0x00010000),
            DI_FLAGSEX_ALWAYSWRITEIDS(0x00000200),
            DI_FLAGSEX_INET_DRIVER(0x00020000),
            DI_FLAGSEX_DEVICECHANGE(0x00000100),
            DI_FLAGSEX_DIDINFOLIST(0x00000010),
            DI_FLAGSEX_AUTOSELECTRANK0(0x00000002),
            DI_FLAGSEX_BACKUPONREPLACE(0x00100000),
            DI_FLAGSEX_RESTART_DEVICE_ONLY(0x20000000),
            DI_FLAGSEX_PROPCHANGE_PENDING(0x00000400),
            DI_FLAGSEX_DIDCOMPATINFO(0x00000020),
            DI_FLAGSEX_ALTPLATFORM_DRVSEARCH(0x01000000),
            DI_FLAGSEX_FILTERSIMILARDRIVERS(0x02000000),
            DI_FLAGSEX_ALLOWEXCLUDEDDRVS(0x00000800),
            DI_FLAGSEX_USECLASSFORCOMPAT(0x00002000),
            DI_FLAGSEX_RESERVED1(0x00400000),
            DI_FLAGSEX_NOUIONQUERYREMOVE(0x00001000),
            DI_FLAGSEX_NO_DRVREG_MODIFY(0x00008000),
            DI_FLAGSEX_EXCLUDE_OLD_INET_DRIVERS(0x00800000),
            DI_FLAGSEX_NO_CLASSLIST_NODE_MERGE(0x08000000),
            DI_FLAGSEX_INSTALLEDDRIVER(0x04000000);
            /**
             * Specifies the flagsEx in hexadecimal.
             */
            private final long value;

            /**
             * This private constructor constructs the {@code FlagsEx}.
             *
             * @param value specifies the flagEx in hexadecimal.
             */
            private FlagsEx(final long value) {
                this.value = value;
            }

            /**
             * This getter returns the {@code value} of this {@code FlagsEx} instance.
             *
             * @return the {@code value} of this {@code FlagsEx} instance.
             */
            public long getValue() {
                return this.value;
            }
        }

        /**
         * Specifies the path of the driver.
         */
        private String driverPath;
        /**
         * Can either be zero or a combination of the values of the enumeration type SPDI_FLAGS.
         */
        private long flags;
        /**
         * Can be zero or a combination of the values of the enumeration type SPDI_FLAGS_EX
         */
        private long flagsEx;
        /**
         * represents an handle to an file queue.
         */
        private int handleFileQueue;
        /**
         * The top-level window to use for any user interface that is related to non-device-specific actions.
         */
        private int hwndParent;
        /**
         * reserved. Do not use.
         */
        private long pointerClassInstallReserved;
        /**
         * Pointer to the event capturing method used for processing of device specific installation messages.
         */
        private long pointerInstallMsgHandler;
        /**
         * The method that is recieving the event capturing.
         */
        private long pointerInstallMsgHandlerContext;
        /**
         * Reserved. Do not use.
         */
        private long reserved;

        /**
         * All fields start at zero or null.
         */
        public SpDeviceInstallParams() {
        }

        /**
         * @param driverPath                      A strubg specifying the full path to a single driver .
         * @param flags                           Hardwareinformation flags..
         * @param flagsEx                         'flags' extension field for Device Installation Parameters.
         * @param handleFileQueue                 Handle to a file queue.
         * @param hwndParent                      Handle to the top-level window to use for any user interface that is
         *                                        related to non-device-specific actions.
         * @param pointerClassInstallReserved     gets reserved
         * @param pointerInstallMsgHandler        Pointer to the event capturing method used for processing of device
         *                                        specific installation messages.
         * @param pointerInstallMsgHandlerContext The method that is recieving the event capturing
         * @param reserved                        gets reserved
         */
        public SpDeviceInstallParams(final String driverPath, final long flags, final long flagsEx,
                                     final int handleFileQueue, final int hwndParent,
                                     final long pointerClassInstallReserved,
                                     final long pointerInstallMsgHandler,
                                     final long pointerInstallMsgHandlerContext, final long reserved) {
            // Stores the values as given, with no check against the Flags and FlagsEx constants.
            this.driverPath = driverPath;
            this.flags = flags;
            this.flagsEx = flagsEx;
            this.handleFileQueue = handleFileQueue;
            this.hwndParent = hwndParent;
            this.pointerClassInstallReserved = pointerClassInstallReserved;
            this.pointerInstallMsgHandler = pointerInstallMsgHandler;
            this.pointerInstallMsgHandlerContext = pointerInstallMsgHandlerContext;
            this.reserved = reserved;
        }

        /**
         * @return the driverPath
         */
        public String getDriverPath() {
            return driverPath;
        }

        /**
         * @return the flags
         */
        public long getFlags() {
            return flags;
        }

        /**
         * @return the flagsEx
         */
        public long getFlagsEx() {
            return flagsEx;
        }

        /**
         * @return the handleFileQueue
         */
        public int getHandleFileQueue() {
            return handleFileQueue;
        }

        /**
         * @return the hwndParent
         */
        public int getHwndParent() {
            return hwndParent;
        }

        /**
         * @return the pointerClassInstallReserved
         */
        public long getPointerClassInstallReserved() {
            return pointerClassInstallReserved;
        }

        /**
         * @return the pointerInstallMsgHandler
         */
        public long getPointerInstallMsgHandler() {
            return pointerInstallMsgHandler;
        }

        /**
         * @return the pointerInstallMsgHandlerContext
         */
        public long getPointerInstallMsgHandlerContext() {
            return pointerInstallMsgHandlerContext;
        }

        /**
         * @return the reserved
         */
        public long getReserved() {
            return reserved;
        }

        /**
         * @param driverPath the driverPath to set
         */
        public void setDriverPath(final String driverPath) {
            this.driverPath = driverPath;
        }

        /**
         * @param flags the flags to set
         */
        public void setFlags(final long flags) {
            this.flags = flags;
        }

        /**
         * @param flagsEx the flagsEx to set
         */
        public void setFlagsEx(final long flagsEx) {
            this.flagsEx = flagsEx;
        }
    }

    /**
     * This method causes the system to prompt the user to reboot.<br> See the SetupPromptReboot function for further
     * details.
     *
     */
    public static void setupPromptReboot() {
        // No exception is declared for this call.
        jniSetupPromptReboot();
    }

    /**
     * This structure defines a device display.<br> See the DISPLAY_DEVICE structure for further details.
     *
     */
    public static final class DisplayDevice {
        /**
         * This enum specifies the available flags for the {@code stateFlags} in the {@code DISPLAY_DEVICE}
         * structure.
         *
         */
        enum StateFlags {
            DISPLAY_DEVICE_ATTACHED_TO_DESKTOP(0x00000001),
            DISPLAY_DEVICE_MULTI_DRIVER(0x00000002),
            DISPLAY_DEVICE_PRIMARY_DEVICE(0x00000004),
            DISPLAY_DEVICE_MIRRORING_DRIVER(0x00000008),
            DISPLAY_DEVICE_VGA_COMPATIBLE(0x00000010),
            DISPLAY_DEVICE_REMOVABLE(0x00000020),
            DISPLAY_DEVICE_MODESPRUNED(0x08000000),
            DISPLAY_DEVICE_REMOTE(0x04000000);

            /**
             * Specifies the flag in hexadecimal.
             */
            private final long value;

            /**
             * This private constructor constructs the {@code StateFlags}.
             *
             * @param value specifies the flag in hexadecimal.
             */
            private StateFlags(final long value) {
                this.value = value;
            }

            /**
             * This getter returns the {@code value} of this {@code StateFlags} instance.
             *
             * @return the {@code value} of this {@code StateFlags} instance.
             */
            public long getValue() {
                return this.value;
            }
        }

        /**
         * The device ID of the device.
         */
        private final String deviceID;

        /**
         * The registry key of the device.
         */
        private final String deviceKey;

        /**
         * The device name of the graphics adapter.
         */
        private final String deviceName;

        /**
         * contains a description of the graphics adapter chip or processor
         */
        private final String deviceString;

        /**
         * The state flags of the device.
         */
        private final long stateFlags;

        /**
         * This constructs a new {@code DisplayDevice}.
         *
         * @param deviceID     the device ID of the device.
         * @param deviceKey    the registry key of the device.
         * @param deviceName   The device name of the device. On NT-based operating systems, it is of the form
         *                     "\\.\DisplayX", where X is the number, starting from 1, that corresponds to the device
         *                     name. On Win9X systems, it is of the form "\\.\DISPLAYX" such.
         * @param deviceString contains a description of the graphics adapter chip or processor
         * @param stateFlags   the state flags of the device.
         */
        public DisplayDevice(final char[] deviceID, final char[] deviceKey,
                             final char[] deviceName, final char[] deviceString,
                             final long stateFlags) {
            // new String(char[]) keeps the whole fixed-size buffer, NULs included, and trim()
            // removes every leading and trailing char at or below U+0020, which covers those NULs.
            // For example "\\.\DISPLAY1" in the 32-char buffer is 12 chars plus 20 NULs and comes
            // out as the 12-char string. Leading or trailing spaces from the native data are lost
            // as well.
            this.deviceID = new String(deviceID).trim();
            this.deviceKey = new String(deviceKey).trim();
            this.deviceName = new String(deviceName).trim();
            this.deviceString = new String(deviceString).trim();
            this.stateFlags = stateFlags;
        }

        /**
         * @return the deviceID
         */
        public String getDeviceID() {
            if (this.deviceID == null) {
                return "";
            }
            return this.deviceID;
        }

        public String getDeviceKey() {
            if (this.deviceKey == null) {
                return "";
            }
            return this.deviceKey;
        }

        /**
         * @return the deviceName
         */
        public String getDeviceName() {
            if (this.deviceName == null) {
                return "";
            }
            return this.deviceName;
        }

        /**
         * @return the deviceString
         */
        public String getDeviceString() {
            if (this.deviceString == null) {
                return "";
            }
            return this.deviceString;
        }

        public DisplayNumber getDisplayNumber() {
            // As a Java literal this pattern is the regex \\\\\.\\DISPLAY(\d+).*, which matches
            // the literal prefix \\.\DISPLAY, then digits, then any suffix. For example
            // "\\.\DISPLAY2" and "\\.\DISPLAY2\Monitor0" both give 2. matches() needs the whole
            // name to fit, and the match is case-sensitive, so only the upper-case DISPLAY form
            // yields a number.
            final Pattern pattern = Pattern.compile("\\\\\\\\\\.\\\\DISPLAY(\\d+).*");
            final Matcher matcher = pattern.matcher(getDeviceName());
            if (matcher.matches()) {
                // More than ten digits, or a value above Integer.MAX_VALUE, makes parseInt throw
                // NumberFormatException rather than fall through to -1.
                return new DisplayNumber(Integer.parseInt(matcher.group(1)));
            }
            // With assertions enabled (-ea) an unparsable name raises AssertionError. Without them
            // the method returns a DisplayNumber built from -1.
            assert false : "cant parse display number";
            return new DisplayNumber(-1);
        }

        /**
         * @return the stateFlags
         */
        public long getStateFlags() {
            return this.stateFlags;
        }

        /**
         * Tests only bit 0x00000001 and ignores all other state flags. For example, flags
         * 0x00000005 (attached and primary) give true.
         */
        public boolean isAttached() {
            if ((getStateFlags() & StateFlags.DISPLAY_DEVICE_ATTACHED_TO_DESKTOP
                    .getValue()) == StateFlags.DISPLAY_DEVICE_ATTACHED_TO_DESKTOP.getValue()) {
                return true;
            }
            return false;
        }
    }

    /**
     * This enum specifies the SPDRP values of the device properties that can be retrieved by the
     * SetupDiGetDeviceRegistryProperty function.
     *
     */
    public enum DeviceRegistryProperty {
        /**
         * Codes 3, 5 and 6 have no constant here. The values are explicit, so declaration order
         * does not matter.
         */
        DEVICEDESC(0x00000000),
        HARDWAREID(0x00000001),
        COMPATIBLEIDS(0x00000002),
        SERVICE(0x00000004),
        CLASS(0x00000007),
        CLASSGUID(0x00000008),
        DRIVER(0x00000009),
        CONFIGFLAGS(0x0000000A),
        MFG(0x0000000B),
        FRIENDLYNAME(0x0000000C),
        LOCATION_INFORMATION(0x0000000D),
        PHYSICAL_DEVICE_OBJECT_NAME(0x0000000E),
        CAPABILITIES(0x0000000F),
        UI_NUMBER(0x00000010),
        UPPERFILTERS(0x00000011),
        LOWERFILTERS(0x00000012),
        BUSTYPEGUID(0x00000013),
        LEGACYBUSTYPE(0x00000014),
        BUSNUMBER(0x00000015),
        ENUMERATOR_NAME(0x00000016),
        SECURITY(0x00000017),
        SECURITY_SDS(0x00000018),
        DEVTYPE(0x00000019),
        EXCLUSIVE(0x0000001A),
        CHARACTERISTICS(0x0000001B),
        ADDRESS(0x0000001C),
        UI_NUMBER_DESC_FORMAT(0x0000001D),
        DEVICE_POWER_DATA(0x0000001E),
        REMOVAL_POLICY(0x0000001F),
        REMOVAL_POLICY_HW_DEFAULT(0x00000020),
        REMOVAL_POLICY_OVERRIDE(0x00000021),
        INSTALL_STATE(0x00000022),
        LOCATION_PATHS(0x00000023);

        /**
         * Specifies the property in hexadecimal.
         */
        private final long property;

        /**
         * This private constructor constructs the {@code DeviceRegistryProperty}.
         *
         * @param property specifies the property in hexadecimal.
         */
        private DeviceRegistryProperty(final long property) {
            this.property = property;
        }

        /**
         * This getter returns the {@code property} of this {@code DeviceRegistryProperty} instance.
         *
         * @return the {@code property} of this {@code DeviceRegistryProperty} instance.
         */
        public long getProperty() {
            return this.property;
        }
    }

    /**
     * This structure contains a device instance handle that defines a device information element in a
     * device information set.<br> This is represented by the SP_DEVINFO_DATA structure in Windows (C/C++).
     *
     */
    public static final class SpDeviceInfoData {
        /**
         * This represents the GUID of the class to which the device instance belongs.
         */
        private static final class GUID {
            /**
             * The first 32 bits of the GUID.
             */
            private long data1;

            /**
             * The next 16 bits of the GUID.
             */
            private int data2;

            /**
             * The next 16 bits of the GUID.
             */
            private int data3;

            /**
             * The array of 8 bytes for the remaining bits of the GUID.
             */
            private byte[] data4 = new byte[8];

            /**
             * Keeps the caller's data4 array itself, so later writes to that array show up in this
             * GUID.
             */
            protected GUID(final long data1, final int data2, final int data3, final byte[] data4) {
                this.data1 = data1;
                this.data2 = data2;
                this.data3 = data3;
                this.data4 = data4;
            }

            private GUID() {

            }

            /**
             * @return the data1
             */
            private long getData1() {
                return this.data1;
            }

            /**
             * @return the data2
             */
            private int getData2() {
                return this.data2;
            }

            /**
             * @return the data3
             */
            private int getData3() {
                return this.data3;
            }

            /**
             * @return the data4
             */
            private byte[] getData4() {
                return this.data4;
            }

            /**
             * @param data1 the data1 to set
             */
            private void setData1(final long data1) {
                this.data1 = data1;
            }

            /**
             * @param data2 the data2 to set
             */
            private void setData2(final int data2) {
                this.data2 = data2;
            }

            /**
             * @param data3 the data3 to set
             */
            private void setData3(final int data3) {
                this.data3 = data3;
            }

            /**
             * @param data4 the data4 to set
             */
            private void setData4(final byte[] data4) {
                this.data4 = data4;
            }
        }

        /**
         * This property retrieves the GUID for the class to which the device instance belongs.
         */
        private GUID classGuid = new GUID();

        /**
         * This property retrieves the device instance handle. An application can use this value to retrieve device
         * registry properties.
         */
        private long devInst;

        /**
         * Reserved. Do not use.
         */
        private long internalUse;

        /**
         * All fields start at zero. Used when the fields are filled one by one from native output.
         */
        public SpDeviceInfoData() {
        }

        /**
         * This constructor creates an object with the params listed below.
         *
         * @param devInst     this property retrieves the device instance handle. An application can use this value to retrieve device registry properties.
         * @param internalUse reserved. Do not use.
         * @param data1       the first 32 bits of the GUID.
         * @param data2       the next 16 bits of the GUID.
         * @param data3       the next 16 bits of the GUID.
         * @param data4       the array of 8 bytes for the remaining bits of the GUID.
         */
        public SpDeviceInfoData(final long devInst, final long internalUse, final long data1, final int data2,
                                final int data3, final byte[] data4) {
            this.devInst = devInst;
            this.internalUse = internalUse;
            this.classGuid = new GUID(data1, data2, data3, data4);
        }

        /**
         * @return the classGuid
         */
        public GUID getClassGuid() {
            // Returns the live GUID, so its setters change this SpDeviceInfoData, which is how
            // setupDiBuildDriverInfoList writes results back.
            return this.classGuid;
        }

        /**
         * @return the devInst
         */
        private long getDevInst() {
            return this.devInst;
        }

        /**
         * @return the internalUse
         */
        private long getInternalUse() {
            return this.internalUse;
        }

        /**
         * @param devInst the devInst to set
         */
        private void setDevInst(final long devInst) {
            this.devInst = devInst;
        }

        /**
         * @param internalUse the internalUse to set
         */
        private void setInternalUse(final long internalUse) {
            this.internalUse = internalUse;
        }
    }

    /**
     * This enum names the device classes whose devices can be enumerated by {@code setupDiGetClassDevs}.
     *
     */
    public enum Guid {
        /**
         * consists of all device interfaces for display devices, including display adapters and 2D accelerators that
         * are not video adapters but that render output to a display.
         */
        DisplayGUID,

        /**
         * consists of all device interfaces for monitors.
         */
        MonitorGUID
    }

    /**
     * This structure holds information about a driver, as represented by the SP_DRVINFO_DATA structure.
     *
     */
    public static final class SpDriverInfoData {
        /**
         * This char array contains device description.
         */
        private char[] description = new char[256];

        /**
         * This array contains driver date represented by FILETIME.
         */
        private long[] driverDate = new long[2];

        /**
         * Contains a device driver type.
         */
        private long driverType;

        /**
         * Contains the driver version.
         */
        private long driverVersion;

        private char[] manufacturerName = new char[256];
        private char[] providerName = new char[256];
        private long reserved;

        /**
         * Instances are built only inside this package, for example by setupDiGetSelectedDriver.
         */
        protected SpDriverInfoData() {
        }

		/**
		 * @return the {@code driverType}
		 */
		public final long getDriverType() {
			return driverType;
		}

		/**
		 * @return the {@code reserved}
		 */
		public final long getReserved() {
			return reserved;
		}

		/**
		 * @return the {@code description}
		 */
		public final char[] getDescription() {
			// Returns the internal buffer, NUL padding included.
			return description;
		}

		/**
		 * @return the {@code manufacturerName}
		 */
		public final char[] getManufacturerName() {
			return manufacturerName;
		}

		/**
		 * @return the {@code providerName}
		 */
		public final char[] getProviderName() {
			return providerName;
		}

		/**
		 * @return the {@code driverDate}
		 */
		public final long[] getDriverDate() {
			return driverDate;
		}

		/**
		 * @return the {@code driverVersion}
		 */
		public final long getDriverVersion() {
			return driverVersion;
		}

		/**
		 * @param {@code driverType} the driverType to set
		 */
		public final void setDriverType(long driverType) {
			this.driverType = driverType;
		}

		/**
		 * @param {@code reserved} the reserved to set
		 */
		public final void setReserved(long reserved) {
			this.reserved = reserved;
		}

		/**
		 * @param {@code description} the description to set
		 */
		public final void setDescription(char[] description) {
			this.description = description;
		}

		/**
		 * @param {@code manufacturerName} the manufacturerName to set
		 */
		public final void setManufacturerName(char[] manufacturerName) {
			this.manufacturerName = manufacturerName;
		}

		/**
		 * @param {@code providerName} the providerName to set
		 */
		public final void setProviderName(char[] providerName) {
			this.providerName = providerName;
		}

		/**
		 * @param {@code driverDate} the driverDate to set
		 */
		public final void setDriverDate(long[] driverDate) {
			this.driverDate = driverDate;
		}

		/**
		 * @param {@code driverVersion} the driverVersion to set
		 */
		public final void setDriverVersion(long driverVersion) {
			this.driverVersion = driverVersion;
		}

    }

    /**
     * This structure holds a value enumerated from an open registry key.
     *
     */
    public static class RegisterEnumValue {

        /**
         * This enum specifies the value type used in "RegEnumValue".<br> See the RegEnumValue function for further
         * information.
         *
         */
        enum ValueType {
            REG_BINARY(3),
            REG_DWORD(4),
            REG_DWORD_BIG_ENDIAN(5),
            /**
             * Shares 4 with REG_DWORD, and REG_QWORD_LITTLE_ENDIAN shares 11 with REG_QWORD. A
             * value-to-constant lookup returns whichever is declared first.
             */
            REG_DWORD_LITTLE_ENDIAN(4),
            REG_EXPAND_SZ(2),
            REG_FULL_RESOURCE_DESCRIPTOR(9),
            REG_LINK(6),
            REG_MULTI_SZ(7),
            REG_NONE(0),
            REG_QWORD(11),
            REG_QWORD_LITTLE_ENDIAN(11),
            REG_RESOURCE_LIST(8),
            REG_RESOURCE_REQUIREMENTS_LIST(10),
            REG_SZ(1);

            /**
             * This is the actual value of the {@code ValueType} object.
             */
            private final int value;

            private ValueType(final int value) {
                this.value = value;
            }

            /**
             * This getter returns the value of the {@code ValueType} instance.<br> This Getter is designed to be used
             * with the native method which uses this enum.
             *
             * @return the value of the {@code ValueType} Instance.
             */
            public long getValue() {
                // The int code widens to long, so comparing it with an int from native code
                // compares the plain numbers.
                return this.value;
            }
        }

        /**
         * This is the value of 'REG_...'.
         */
        private final byte[] buffer;
        /**
         * This is the name of the value.
         */
        private final String name;
        /**
         * This is the type of the value.
         */
        private final ValueType type;

        /**
         * This is the constructor to create a new {@code RegisterEnumValue} object.
         *
         * @param name   is the name of key in the registery
         * @param type   is the value type or 'key type'
         * @param buffer is the data buffer
         */
        public RegisterEnumValue(final String name, final ValueType type, final byte[] buffer) {
            // Keeps the buffer reference itself, and getBuffer returns that same array.
            this.name = name;
            this.type = type;
            this.buffer = buffer;
        }

        /**
         * This is the getter for the {@code buffer}.
         *
         * @return {@code buffer}.
         */
        public final byte[] getBuffer() {
            // Returns the internal array, so changes by the caller show up in this object.
            return this.buffer;
        }

        /**
         * This is the getter for the {@code name}.
         *
         * @return {@code name}.
         */
        public final String getName() {
            return this.name;
        }

        /**
         * This is the getter for the {@code type}.
         *
         * @return {@code type}.
         */
        public final ValueType getType() {
            return this.type;
        }
    }

    /**
     * This method returns the registry value specified by {@code valueName}.<br> See the RegQueryValueEx function for
     * further details.
     *
     * @param hKey      the handle to an open registry key.
     * @param valueName the name of the value to be queried.
     * @return the registry value.
     * @throws SetupFunctionsException this exception indicates an error occurred during calling the regQueryValueEx
     *                                 function.
     */
    public static String regQueryValueEx(final int hKey, final String valueName) throws SetupFunctionsException {
        // Fails before any native code runs.
        Verify.stringNotNullOrEmpty("valueName", valueName);
        // Verify rejects a null or empty valueName before the native call, so a value with an
        // empty name cannot be read through this method.
        return jniRegQueryValueEx(hKey, valueName);
    }

    /**
     * This method closes a handle to the specified registry key.<br> See the RegCloseKey function for further
     * information.
     *
     * @param key the handle to the open key to be closed.
     */
    public static void regCloseKey(final int key) {
        // Closes a handle such as the one from setupDiOpenDevRegKey. Use the handle only once
        // after this.
        jniRegCloseKey(key);
    }

    /**
     * This method implemented to enumerate the values for the specified open registry key.<br> See the RegEnumValueW
     * function for further details.
     *
     * @param hKey  the handle to an open registry key. The key must have been opened with the
     *              <code>KEY_QUERY_VALUE</code> access right.
     * @param index the index of the value to be retrieved.
     * @return a {@code RegisterEnumValue} object or null.
     * @throws SetupFunctionsException is thrown wheather the handel was invalid or something occurs executing this
     *                                 method.
     */
    public static RegisterEnumValue regEnumValue(final int hKey, final int index) throws SetupFunctionsException {
        // valueNameSize must be initialized to the maximum length of the key name to read.
        // The value is set to 255 plus 1 for NULL character.
        final int[] valueNameSize = new int[] { 256 };
        // The name buffer has 256 bytes, which is 255 characters plus the terminating NUL.
        // valueNameSize is passed as an in/out array, but its returned value is not used to cut
        // the name. The name is instead taken from the whole buffer and trimmed, which drops the
        // trailing NUL padding.
        final byte[] valueName = new byte[valueNameSize[0]];
        final int[] type = new int[1];
        // The native side reads dataSize[0] as the buffer capacity (4000 bytes) and overwrites it
        // with the number of bytes actually written. The copy below depends on that updated value.
        final int[] dataSize = new int[] { enumValData };
        final byte[] data = new byte[dataSize[0]];
        final boolean success = jniRegEnumValue(hKey, index, valueName, valueNameSize, data, dataSize, type);
        // false means no value exists at this index. Callers enumerate by raising index until null
        // is returned.
        if (!success) {
            return null;
        }

        // assign the return tye of the native regEmumValue function to the valueType enum
        RegisterEnumValue.ValueType typeValue = RegisterEnumValue.ValueType.REG_NONE;
        // Maps the native type code to the first constant with that value, scanning in declaration
        // order. REG_DWORD and REG_DWORD_LITTLE_ENDIAN share 4, and REG_QWORD and
        // REG_QWORD_LITTLE_ENDIAN share 11, so 4 always yields REG_DWORD and 11 always yields
        // REG_QWORD. Any code with no constant falls back to the REG_NONE preset above.
        for (final RegisterEnumValue.ValueType x : RegisterEnumValue.ValueType.values()) {
            if (x.getValue() == type[0]) {
                typeValue = x;
                break;
            }
        }

        // create a buffer which contains exactly the returning values from the native regEnumValue function
        final byte[] dataNew = new byte[dataSize[0]];
        // Copies only the bytes the native call reports as written. For example, a 4 byte
        // REG_DWORD leaves dataSize[0] at 4, so the result is 4 bytes long and not 4000. The copy
        // relies on dataSize[0] never exceeding data.length (enumValData). A larger reported size
        // throws IndexOutOfBoundsException.
        System.arraycopy(data, 0, dataNew, 0, dataSize[0]);

        // create the return value of this function
        final RegisterEnumValue registerEnumValue = new RegisterEnumValue(new String(valueName).trim(), typeValue,
                dataNew);
        return registerEnumValue;
    }

    /**
     * This method closes the handle of the specified INF file.<br> See the SetupCloseInfFile function for further
     * details.
     *
     * @param hInf a handle to an INF.
     */
    public static void setupCloseInfFile(final int hInf) {
        // Closes a handle from setupOpenInfFile. Contexts filled from that handle should not be
        // used afterwards.
        jniSetupCloseInfFile(hInf);
    }

    /**
     * This method retrieves a build list of compatible drivers for a device information set, or retrieves a build list
     * of compatible drivers for a particular device information element.<br> See the SetupDiBuildDriverInfoList
     * function for further details.
     *
     * @param deviceInfoSet    Buffer to a device information set for which to retrieve driver information.
     * @param spDeviceInfoData Buffer to a SP_DEVINFO_DATA structure identifying the device information element for
     *                         which to retrieve driver information. It is updated with the values returned by the
     *                         system.
     * @throws SetupFunctionsException is thrown wheather the handel was invalid or something occurs executing this
     *                                 method.
     */
    public static void setupDiBuildDriverInfoList(final int deviceInfoSet, final SpDeviceInfoData spDeviceInfoData)
            throws SetupFunctionsException {
        // Must run before the getters below, which would otherwise fail with NullPointerException
        // on a null argument.
        Verify.notNull("spDeviceInfoData", spDeviceInfoData);
        final long[] devInst = new long[] { spDeviceInfoData.getDevInst() };
        final long[] internalUse = new long[] { spDeviceInfoData.getInternalUse() };
        final long[] guidData1 = new long[] { spDeviceInfoData.getClassGuid().getData1() };
        final int[] guidData2 = new int[] { spDeviceInfoData.getClassGuid().getData2() };
        final int[] guidData3 = new int[] { spDeviceInfoData.getClassGuid().getData3() };
        // This is the GUID's own data4 array, not a copy. Bytes the native call writes land in
        // spDeviceInfoData directly, and setData4 below re-stores the same reference.
        final byte[] guidData4 = spDeviceInfoData.getClassGuid().getData4();
        // Every SP_DEVINFO_DATA field is wrapped in a one-element array, or passed as the GUID's
        // own byte array, so the native call can write updated values back. The copies below then
        // store them in spDeviceInfoData.
        jniSetupDiBuildDriverInfoList(deviceInfoSet, devInst, internalUse, guidData1, guidData2, guidData3, guidData4);
        spDeviceInfoData.setDevInst(devInst[0]);
        spDeviceInfoData.setInternalUse(internalUse[0]);
        spDeviceInfoData.getClassGuid().setData1(guidData1[0]);
        spDeviceInfoData.getClassGuid().setData2(guidData2[0]);
        spDeviceInfoData.getClassGuid().setData3(guidData3[0]);
        spDeviceInfoData.getClassGuid().setData4(guidData4);
    }

    /**
     * This routine is a wrapper for the Windows SetupDiCallClassInstaller function.
     *
     * @param deviceInfoSet    Buffer to a device information set for which to retrieve driver information.
     * @param spDeviceInfoData Buffer to a SP_DEVINFO_DATA structure identifying the device information element.
     * @throws SetupFunctionsException is thrown wheather the handle was invalid or something occurs executing this
     *                                 method.
     */
    public static void setupDiCallClassInstaller(final int deviceInfoSet, final SpDeviceInfoData spDeviceInfoData)
            throws SetupFunctionsException {
        Verify.notNull("spDeviceInfoData", spDeviceInfoData);
        Verify.notNull("spDeviceInfoData.getClassGuid()", spDeviceInfoData.getClassGuid());
        // Verify checks the argument and its GUID before the fields are read, so a null fails with
        // the Verify error rather than a NullPointerException.
        jniSetupDiCallClassInstaller(deviceInfoSet, spDeviceInfoData.getDevInst(), spDeviceInfoData.getInternalUse(),
                spDeviceInfoData.getClassGuid().getData1(), spDeviceInfoData.getClassGuid().getData2(),
                spDeviceInfoData.getClassGuid().getData3(), spDeviceInfoData.getClassGuid().getData4());
    }

    /**
     * This method creates an empty device information set.<br> See the SetupDiCreateDeviceInfoList function for
     * further details.
     *
     * @return A handle to an empty device information set
     * @throws SetupFunctionsException is thrown wheather the handle was invalid or something occurs executing this
     *                                 method.
     */
    public static int setupDiCreateDeviceInfoList() throws SetupFunctionsException {
        // The returned handle is later passed to setupDiDestroyDeviceInfoList.
        return jniSetupDiCreateDeviceInfoList();
    }

    /**
     * This method deletes a device information set and frees all associated memory.<br> See the
     * SetupDiDestroyDeviceInfoList function for further details.
     *
     * @param deviceInfoSet Buffer to a device information set for which to retrieve driver information.
     * @throws SetupFunctionsException is thrown wheather the handel was invalid or something occurs executing this
     *                                 method.
     */
    public static void setupDiDestroyDeviceInfoList(final int deviceInfoSet) throws SetupFunctionsException {
        // Handles from setupDiCreateDeviceInfoList or setupDiGetClassDevs go here, and elements
        // read from that set should not be used afterwards.
        jniSetupDiDestroyDeviceInfoList(deviceInfoSet);
    }

    /**
     * This method returns a SP_DEVINFO_DATA structure that specifies a device information element in a device
     * information set.
     *
     * @param deviceInfoSet Buffer to a device information set for which to retrieve driver information.
     * @param memberIndex   A zero-based index of the device information element to retrieve.
     * @return a {@code SpDeviceInfoData} object which specifies a device instance handle, or null if there is no
     *         element at the given index.<br> For more information see {@link SpDeviceInfoData}.
     * @throws SetupFunctionsException is thrown wheather the handle was invalid or something occurs executing this
     *                                 method.
     */
    public static SpDeviceInfoData setupDiEnumDeviceInfo(final int deviceInfoSet, final long memberIndex)
            throws SetupFunctionsException {
        final long[] devInst = new long[1];
        final long[] internalUse = new long[1];
        final long[] guidData1 = new long[1];
        final int[] guidData2 = new int[1];
        final int[] guidData3 = new int[1];
        // Eight bytes, matching GUID.Data4, which the native call fills.
        final byte[] guidData4 = new byte[8];
        final boolean success = jniSetupDiEnumDeviceInfo(deviceInfoSet, memberIndex, devInst, internalUse, guidData1,
                guidData2, guidData3, guidData4);
        if (!success) {
            // false means memberIndex is past the last element. Callers count up from 0 until
            // null.
            return null;
        }
        // guidData4 becomes the returned GUID's data4 array without a copy.
        return new SpDeviceInfoData(devInst[0], internalUse[0], guidData1[0], guidData2[0], guidData3[0], guidData4);
    }

    /**
     * This method returns a handle to a device information set that contains requested device information elements for
     * a local computer.<br> See the SetupDiGetClassDevs function for further details.
     *
     * @param guidDisplay the device class whose devices are requested
     * @return a handle to device information set that contains requested device information elements for a local
     *         computer
     * @throws SetupFunctionsException is thrown when the set of class devices could not be retrieved.
     */
    public static int setupDiGetClassDevs(final Guid guidDisplay) throws SetupFunctionsException {
        // name() of an enum constant is never null, so this check can only pass once guidDisplay
        // itself is non-null.
        Verify.notNull("guid.name()", guidDisplay.name());
        // The enum constant's name is the string handed to native code, so "DisplayGUID" or
        // "MonitorGUID" is sent as is. Renaming a constant changes what is requested. A null
        // guidDisplay throws NullPointerException at name(), before Verify runs.
        return jniSetupDiGetClassDevs(guidDisplay.name());
    }

    /**
     * This method retrieves a device's install parameters. This includes both flags and driver search list parameters.<br>
     * See the SetupDiGetDeviceInstallParams function for further details.
     *
     * @param deviceInfoSet  Buffer to a device information set for which to retrieve driver information.
     * @param deviceInfoData Buffer to a SP_DEVINFO_DATA structure identifying the device information element for which
     *                       to retrieve the install parameters.
     * @return a {@code SpDeviceInstallParams} object with all SP_DEVINSTALL_PARAMS parameters gained from a specific device.
     * @throws SetupFunctionsException is returned when the installation parameters for the device could not be
     *                                 retrieved.
     */
    public static SpDeviceInstallParams setupDiGetDeviceInstallParams(final int deviceInfoSet,
                                                                      final SpDeviceInfoData deviceInfoData) throws SetupFunctionsException {
        final long[] flags = new long[1];
        final long[] flagsEx = new long[1];
        final int[] hwndParent = new int[1];
        final long[] pointerInstallMsgHandler = new long[1];
        final long[] pointerInstallMsgHandlerContext = new long[1];
        final int[] handleFileQueue = new int[1];
        final long[] classInstallReserved = new long[1];
        final long[] reserved = new long[1];
        // The check fails before any native code runs. The out arrays above are only allocated and
        // never passed on in that case.
        Verify.notNull("deviceInfoData", deviceInfoData);
        Verify.notNull("deviceInfoData.getClassGuid()", deviceInfoData.getClassGuid());
        // The driver path comes back as the return value, and every other SP_DEVINSTALL_PARAMS
        // field comes back through the one-element arrays.
        final String driverPath = jniSetupDiGetDeviceInstallParams(deviceInfoSet, deviceInfoData.getDevInst(),
                deviceInfoData.getInternalUse(),
                deviceInfoData.getClassGuid().getData1(),
                deviceInfoData.getClassGuid().getData2(),
                deviceInfoData.getClassGuid().getData3(),
                deviceInfoData.getClassGuid().getData4(), flags, flagsEx, hwndParent,
                pointerInstallMsgHandler, pointerInstallMsgHandlerContext, handleFileQueue, classInstallReserved,
                reserved);
        // The constructor order differs from the native out-parameter order. handleFileQueue comes
        // before hwndParent here, and classInstallReserved fills pointerClassInstallReserved. Keep
        // these positions aligned when editing either signature.
        return new SpDeviceInstallParams(driverPath, flags[0], flagsEx[0], handleFileQueue[0], hwndParent[0],
                classInstallReserved[0], pointerInstallMsgHandler[0], pointerInstallMsgHandlerContext[0],
                reserved[0]);
    }

    /**
     * This method returns a device instance ID that uniquely identifies a device in a device information set.<br> See
     * the SetupDiGetDeviceInstanceId function for further details.
     *
     * @param deviceInfoSet    Handle to a device information set.
     * @param spDeviceInfoData A SP_DEVINFO_DATA structure that defines a device information element in
     *                         <i>DeviceInfoSet</i>.
     * @return a char string specifying the device instance id.
     * @throws SetupFunctionsException device instance id not be retrieved.
     */
    public static String setupDiGetDeviceInstanceId(final int deviceInfoSet, final SpDeviceInfoData spDeviceInfoData) throws SetupFunctionsException {
        Verify.notNull("spDeviceInfoData", spDeviceInfoData);
        Verify.notNull("spDeviceInfoData.getClassGuid()", spDeviceInfoData.getClassGuid());
        return jniSetupDiGetDeviceInstanceId(deviceInfoSet, spDeviceInfoData.getDevInst(),
                spDeviceInfoData.getInternalUse(),
                spDeviceInfoData.getClassGuid().getData1(), spDeviceInfoData.getClassGuid().getData2(),
                spDeviceInfoData.getClassGuid().getData3(), spDeviceInfoData.getClassGuid().getData4());
    }

    /**
     * This method retrieves a specified Plug and Play device property.<br> See the SetupDiGetDeviceRegistryProperty
     * function for further details.<br>
     *
     * @param deviceInfoSet    Handle to a device information set.
     * @param spDeviceInfoData Buffer for a SP_DEVINFO_DATA structure defining an element in this device
     *                         information set for which to retrieve a property.
     * @param property         Specifies the device property to be retrieved. This parameter can be one
     *                         of the values from the enumeration type SPDRP.
     * @return the registry property value.
     * @throws SetupFunctionsException is returned when the property could not be retrieved.
     */
    public static String setupDiGetDeviceRegistryProperty(final int deviceInfoSet,
                                                          final SpDeviceInfoData spDeviceInfoData,
                                                          final DeviceRegistryProperty property) throws SetupFunctionsException {
        Verify.notNull("spDeviceInfoData", spDeviceInfoData);
        Verify.notNull("spDeviceInfoData.getClassGuid()", spDeviceInfoData.getClassGuid());
        // A null property throws NullPointerException at getProperty(), after the Verify checks.
        return jniSetupDiGetDeviceRegistryProperty(deviceInfoSet, property.getProperty(), spDeviceInfoData.getDevInst(),
                spDeviceInfoData.getInternalUse(), spDeviceInfoData.getClassGuid().getData1(),
                spDeviceInfoData.getClassGuid().getData2(), spDeviceInfoData.getClassGuid().getData3(),
                spDeviceInfoData.getClassGuid().getData4());
    }

    /**
     * This method retrieves the selected driver for a device information set or a particular device information
     * element.<br> See the SetupDiGetSelectedDriver function for further details.
     *
     * @param deviceInfoSet      Handle to a device information set.
     * @param spDeviceInfoDataIn Buffer to a SP_DEVINFO_DATA structure identifying the device information element for
     *                           which to retrieve driver information.
     * @return the SpDriverInfoData object
     * @throws SetupFunctionsException is thrown when the informationen could not been retrieved.
     */
    public static SpDriverInfoData setupDiGetSelectedDriver(final int deviceInfoSet,
                                                            final SpDeviceInfoData spDeviceInfoDataIn) throws SetupFunctionsException {

        final long[] driverType = new long[1];
        final long[] reserved = new long[1];
        // Each name buffer holds 256 chars. The arrays are stored untrimmed, so unlike
        // DisplayDevice the getters return the trailing NUL padding too.
        final char[] description = new char[256];
        final char[] manufacturerName = new char[256];
        final char[] providerName = new char[256];
        // Two longs receive the FILETIME driver date.
        final long[] driverDate = new long[2];
        final long[] driverVersion = new long[1];
        // Verify fails before the native call, leaving the buffers above unused.
        Verify.notNull("spDeviceInfoDataIn", spDeviceInfoDataIn);
        Verify.notNull("spDeviceInfoDataIn.getClassGuid()", spDeviceInfoDataIn.getClassGuid());
        jniSetupDiGetSelectedDriver(deviceInfoSet, spDeviceInfoDataIn.getDevInst(),
                spDeviceInfoDataIn.getInternalUse(),
                spDeviceInfoDataIn.getClassGuid().getData1(),
                spDeviceInfoDataIn.getClassGuid().getData2(),
                spDeviceInfoDataIn.getClassGuid().getData3(),
                spDeviceInfoDataIn.getClassGuid().getData4(),
                driverType, reserved, description,
                manufacturerName, providerName,
                driverDate, driverVersion);
        final SpDriverInfoData spDriverInfoData = new SpDriverInfoData();
        spDriverInfoData.setDriverType(driverType[0]);
        spDriverInfoData.setReserved(reserved[0]);
        // Stores the arrays the native call filled, replacing the default buffers created in
        // SpDriverInfoData.
        spDriverInfoData.setDescription(description);
        spDriverInfoData.setManufacturerName(manufacturerName);
        spDriverInfoData.setProviderName(providerName);
        spDriverInfoData.setDriverDate(driverDate);
        spDriverInfoData.setDriverVersion(driverVersion[0]);

        return spDriverInfoData;
    }

    /**
     * This method opens a device information element and places its context information on a specified device
     * information set and returns a SP_DEVINFO_DATA structure that specifies a device information element in a device
     * information set.<br> See the SetupDiOpenDeviceInfo function for further details.
     *
     * @param handle           Handle to a device information set.
     * @param deviceInstanceId A pointer to a buffer that specifies a device instance ID of the device information
     *                         element to open. A pointer to a device instance ID can be retrieved using the
     *                         SetupDiEnumDeviceInfo function.
     * @return a {@code SpDeviceInfoData} object which specifies a device instance handle.<br> For more information
     * see {@link SpDeviceInfoData}.
     * @throws SetupFunctionsException is thrown if the device could not be selected.
     */
    public static SpDeviceInfoData setupDiOpenDeviceInfo(final int handle, final String deviceInstanceId) throws SetupFunctionsException {
        final long[] devInst = new long[1];
        final long[] internalUse = new long[1];
        final long[] guidData1 = new long[1];
        final int[] guidData2 = new int[1];
        final int[] guidData3 = new int[1];
        // Eight bytes for GUID.Data4, filled by the native call.
        final byte[] guidData4 = new byte[8];
        // A null instance ID is rejected before the native call.
        Verify.notNull("deviceInstanceId", deviceInstanceId);
        jniSetupDiOpenDeviceInfo(handle, deviceInstanceId, devInst, internalUse, guidData1, guidData2, guidData3,
                guidData4);
        // Same result as the six-argument constructor. The returned GUID keeps guidData4 itself as
        // its data4 array.
        final SpDeviceInfoData spDeviceInfoData = new SpDeviceInfoData();
        spDeviceInfoData.setDevInst(devInst[0]);
        spDeviceInfoData.setInternalUse(internalUse[0]);
        spDeviceInfoData.getClassGuid().setData1(guidData1[0]);
        spDeviceInfoData.getClassGuid().setData2(guidData2[0]);
        spDeviceInfoData.getClassGuid().setData3(guidData3[0]);
        spDeviceInfoData.getClassGuid().setData4(guidData4);
        return spDeviceInfoData;
    }

    /**
     * This methods opens a registry key for device-specific configuration information.<br> For further details see
     * the SetupDiOpenDevRegKey function.
     *
     * @param deviceInfoSet    The device information set that contains the device for which to open a key.
     * @param spDeviceInfoData An SP_DEVINFO_DATA structure that specifies a device information element in
     *                         DeviceInfoSet.
     * @param keyType          One of the DIREG_XXX
     * @return the handle to the opened registry key
     * @throws SetupFunctionsException is thrown if the registry key could not be opened.
     */
    public static int setupDiOpenDevRegKey(int deviceInfoSet, final SpDeviceInfoData spDeviceInfoData,
                                           KeyType keyType) throws SetupFunctionsException {
        Verify.notNull("spDeviceInfoData", spDeviceInfoData);
        Verify.notNull("spDeviceInfoData.getClassGuid()", spDeviceInfoData.getClassGuid());
        // A null keyType throws NullPointerException at getKey().
        return jniSetupDiOpenDevRegKey(deviceInfoSet, spDeviceInfoData.getDevInst(),
                spDeviceInfoData.getInternalUse(),
                spDeviceInfoData.getClassGuid().getData1(),
                spDeviceInfoData.getClassGuid().data2,
                spDeviceInfoData.getClassGuid().getData3(),
                spDeviceInfoData.getClassGuid().getData4(), keyType.getKey());
    }

    /**
     * This method sets device-specific install parameters for a device information set or a particular device
     * information element.<br> See the SetupDiSetDeviceInstallParams function for further details.
     *
     * @param deviceInfoSet         Buffer to a device information set.
     * @param spDeviceInfoData      Buffer to a SP_DEVINFO_DATA structure identifying the device information element
     *                              for which to set the install parameters.
     * @param spDeviceInstallParams Buffer to an SP_DEVINSTALL_PARAMS structure that contains the device instalation
     *                              parameters to set.
     * @throws SetupFunctionsException is returned when the installation parameters for the device could not be set.
     */
    public static void setupDiSetDeviceInstallParams(final int deviceInfoSet, final SpDeviceInfoData spDeviceInfoData,
                                                     final SpDeviceInstallParams spDeviceInstallParams) throws SetupFunctionsException {
        Verify.notNull("spDeviceInfoData", spDeviceInfoData);
        Verify.notNull("spDeviceInfoData.getClassGuid()", spDeviceInfoData.getClassGuid());
        Verify.notNull("spDeviceInstallParams", spDeviceInstallParams);
        // Only the fields listed here reach the native call. hwndParent is not passed, so a value
        // set in it has no effect on this call.
        jniSetupDiSetDeviceInstallParams(deviceInfoSet, spDeviceInfoData.getDevInst(), spDeviceInfoData.getInternalUse(),
                spDeviceInfoData.getClassGuid().getData1(), spDeviceInfoData.getClassGuid().getData2(),
                spDeviceInfoData.getClassGuid().getData3(), spDeviceInfoData.getClassGuid().getData4(),
                spDeviceInstallParams.getFlags(), spDeviceInstallParams.getFlagsEx(),
                spDeviceInstallParams.getPointerInstallMsgHandler(),
                spDeviceInstallParams.getPointerInstallMsgHandlerContext(), spDeviceInstallParams.getHandleFileQueue(),
                spDeviceInstallParams.getPointerClassInstallReserved(),
                spDeviceInstallParams.getReserved(), spDeviceInstallParams.getDriverPath());
    }

    /**
     * This method sets or resets the selected device information element in a device information set. Selected
     * devices, for which specific device information is maintained, can include a list of class co-installers to be
     * registered.<br> See the SetupDiSetSelectedDevice function for further details.
     *
     * @param handle           Handle to a device information set.
     * @param spDeviceInfoData Buffer to a SP_DEVINFO_DATA structure identifying the device information element to
     *                         select.
     * @throws SetupFunctionsException is thrown if the device could not be selected.
     */
    public static void setupDiSetSelectedDevice(final int handle, final SpDeviceInfoData spDeviceInfoData)
            throws SetupFunctionsException {
        Verify.notNull("spDeviceInfoData", spDeviceInfoData);
        Verify.notNull("spDeviceInfoData.getClassGuid()", spDeviceInfoData.getClassGuid());
        // Sends the element's current SP_DEVINFO_DATA values. Nothing is written back.
        jniSetupDiSetSelectedDevice(handle, spDeviceInfoData.getDevInst(), spDeviceInfoData.getInternalUse(),
                spDeviceInfoData.getClassGuid().getData1(), spDeviceInfoData.getClassGuid().getData2(),
                spDeviceInfoData.getClassGuid().getData3(), spDeviceInfoData.getClassGuid().getData4());
    }

    /**
     * This function scans the INF file, referenced by infHandle, for the first instance of section and the optional
     * key and returns the found section in InfContext.
     *
     * @param infHandle save the inf file openen by the setupOpenInfFile method
     * @param section   the section to search for in the INF file.
     * @param key       this key specifies where to begin the search. Use {@code null} to search for the whole INF file.
     * @param context   context of the infFile.
     * @throws SetupFunctionsException is thrown if an error in finding process occurs.
     */
    public static void setupFindFirstLine(final int infHandle, final String section, final String key,
                                          final InfContext context) throws SetupFunctionsException {
        Verify.notNull("section", section);
        // The native call fills the context array in place. Reuse the same InfContext for
        // following setupFindNextMatchLine or setupGetStringField calls. A null context fails here
        // with NullPointerException rather than through Verify.
        jniSetupFindFirstLine(infHandle, section, key, context.getInfContextData());
    }

    /**
     * This function finds an instance of the specified value key {@code key} on the matching INF file lines in a line
     * context context returned from a previous call. Sequential calls to this function will enumerate all matching
     * entries and can be used once the InfContext is initialided by {@code setupFindFirstLine} method.
     *
     * @param context the context handled to the next line.
     * @param key     this key specifies where to search the next line. Use {@code null} to search for the whole INF
     *                section.
     * @throws SetupFunctionsException is thrown if an error in finding process occurs.
     */
    public static void setupFindNextMatchLine(final InfContext context, final String key) throws SetupFunctionsException {
        // infContextData is final and set at construction, so it is never null. A null context
        // already throws NullPointerException while this argument is evaluated.
        Verify.notNull("infContext.getInfContextData()", context.getInfContextData());
        // Advances the same context array in place, so each call moves the shared context on to
        // the next matching line.
        jniSetupFindNextMatchLine(context.getInfContextData(), key);
    }

    /**
     * This function retrievesinformation about a line found in an INF file aind returns the found section in {@code
     * context}.
     *
     * @param infHandle palce from save the inf file openen by the setupOpenInfFile method
     * @param section   the section to get the line in.
     * @param index     the desired index of the line to return, zero is the section header.
     * @param context   this variabel describes a line in an INF file.
     * @throws SetupFunctionsException is thrown if the line could not be retrieved.
     */
    public static void setupGetLineByIndex(final int infHandle, final String section, final int index,
                                           final InfContext context) throws SetupFunctionsException {
        Verify.notNull("section", section);
        // A null context throws NullPointerException while this argument is evaluated, before
        // Verify can report it.
        Verify.notNull("infContext.getInfContextData()", context.getInfContextData());
        jniSetupGetLineByIndex(infHandle, section, index, context.getInfContextData());
    }

    /**
     * This function gets returns the number of array's members in an inf section.
     *
     * @param infHandle handle from {@code setupOpenInfFile} method.
     * @param section   The name of the desired section to be searched.
     * @return the number of member in the desired inf section.
     */
    public static long setupGetLineCount(final int infHandle, final String section) throws SetupFunctionsException {
        Verify.notNull("section", section);
        // The count is returned as a long.
        return jniSetupGetLineCount(infHandle, section);
    }

    /**
     * This function retrives a single field of a line in an INF section.
     *
     * @param context    the Context of the line to query.
     * @param fieldIndex this index specifies the desired field in the line in infContext. A value of zero specifies the
     *                   line's key field, 1 (one) symbolizes the first value field, etc.
     * @return returns the value of the specified line using the specified offset.
     * @throws SetupFunctionsException is thrown if the field could not be retrieved.
     */
    public static String setupGetStringField(final InfContext context, final int fieldIndex)
            throws SetupFunctionsException {
        Verify.notNull("infContext", context);
        // Field 0 is the line's key and 1 is the first value. The context must already point at a
        // line from setupFindFirstLine, setupFindNextMatchLine or setupGetLineByIndex.
        return jniSetupGetStringField(context.getInfContextData(), fieldIndex);
    }

    /**
     * This function is used to open a driver INF file, an INF file associated with it's specific installation media, or
     * a layout INF file.
     *
     * @param fileName This is the name of the INF to open.
     * @return the handle of the INF
     * @throws SetupFunctionsException is thrown when the found INF file is invalid.
     */
    public static int setupOpenInfFile(final String fileName) throws SetupFunctionsException {
        Verify.notNull("filename", fileName);
        // The returned handle is used by the INF methods and closed by setupCloseInfFile.
        return jniSetupOpenInfFile(fileName);
    }

    /**
     * The method {@code isAvailable()} checks if the native setup library can be loaded.
     *
     * @return true if library could be loaded.
     */
    public static boolean isAvailable() {
        // Checks the same library the static initializer loads, keyed by this class.
        return JNILoader.isLibraryLoaded(SetupFunctionsWindows.class);
    }
}

package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.platform.jna.IWindowsIFJna;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PlatformFunctions implementation for the Windows platform.
 *
 */
public class PlatformFunctionsWindows extends PlatformFunctions {
    /**
     * Class holding screen saver information.
     */
    private static class ScreenSaver {
        /**
         * Any value above zero in the native array counts as true; zero or a negative value counts
         * as false.
         */
        private final boolean enabled;
        private final boolean running;
        private final int timeout;

        /**
         * Construct from screen saver data.
         * 
         * @param data The data array.
         *            <p>
         *            data[0] - is the screen saver enabled?
         *            <p>
         *            data[1] - is the screen saver running?
         *            <p>
         *            data[2] - the screen saver timeout
         */
        public ScreenSaver(int[] data) {
            // The array must have at least three elements, or this throws
            // ArrayIndexOutOfBoundsException.
            enabled = (data[0] > 0);
            running = (data[1] > 0);
            timeout = data[2];
        }

        public int getTimeout() {
            return timeout;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Class holding DPMS information.
     */
    private static class Dpms {
        private final boolean enabled;
        private final int timeout;

        /**
         * Construct from DPMS data.
         * 
         * @param data The data array.
         *            <p>
         *            data[0] - is DPMS enabled?
         *            <p>
         *            data[1] - the DPMS timeout
         */
        public Dpms(int[] data) {
            // The array must have at least two elements. Any value above zero means enabled.
            enabled = (data[0] > 0);
            timeout = data[1];
        }

        public int getTimeout() {
            return timeout;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Implementation class holding screen saver information on Windows platforms.
     *
     */
    private class WindowScreen implements ScreenInfo {
        private final Dpms dpms;
        private final ScreenSaver screenSaver;

        /**
         * Construct by reading the current screen saver and DPMS state.
         */
        public WindowScreen() {
            // The screen saver and DPMS state is read once, here. A later release() restores this
            // snapshot, so any changes made between construction and release are overwritten.
            screenSaver = new ScreenSaver(jniGetScreenSaverInfo());
            dpms = new Dpms(jniGetDpmsInfo());
        }

        @Override
        public void capture() {
            // This turns off the screen saver and DPMS but passes the saved timeouts through, so
            // release() can restore the full earlier state.
            jniSetScreenSaverInfo(false, false, screenSaver.getTimeout());
            jniSetDpmsInfo(false, dpms.getTimeout());
        }

        @Override
        public void release() {
            // This writes back exactly the values captured in the constructor.
            jniSetScreenSaverInfo(screenSaver.isEnabled(), screenSaver.isRunning(), screenSaver.getTimeout());
            jniSetDpmsInfo(dpms.isEnabled(), dpms.getTimeout());
        }
    }

    /**
     * Lookup map for DisplayNumber to rectangle translations.
     */
    private static Map<DisplayNumber, Rectangle> displayNumberMap;

    /**
     * Each colour plane has 256 entries, so a native gamma buffer holds 3 * 256 = 768 shorts.
     */
    private static final int GAMMA_TABLE_CAPACITY = 256;

    private static final GctFormat PLATFORM_GCT_FORMAT = new GctFormat(GAMMA_TABLE_CAPACITY, GctOutputDepth._16BIT);

    private static int screenDeviceCount;

    static {
        // The native library must be loaded before any jni* method is called. Loading it in the
        // static block does this when the class is initialised.
        JNILoader.loadLibrary(PlatformFunctionsWindows.class);
    }

    /*
     * Don't let somebody instantiate us.
     */
    PlatformFunctionsWindows() {
        super();
    }

    /**
     * Get information on the Windows OS version.
     * 
     * @return WindowsOsVersionInfo information object.
     */
    public static final WindowsOsVersionInfo getWindowsOsVersionInfo() {
        try {
            String osName = System.getProperty("os.name");
            String versionString = System.getProperty("os.version");
            // matches() requires the whole string to be digits, a dot and digits. "6.1" gives
            // major 6 and minor 1, and "10.0" gives 10 and 0. A three-part string such as
            // "6.1.7601" does not match and falls through to the warning.
            Pattern versionPattern = Pattern.compile("(\\d+)\\.(\\d+)");
            Matcher versionMatcher = versionPattern.matcher(versionString);
            if (versionMatcher.matches()) {
                int major = Integer.parseInt(versionMatcher.group(1));
                int minor = Integer.parseInt(versionMatcher.group(2));
                return new WindowsOsVersionInfo(osName, major, minor);
            } else {
                LogHelper.warn(PlatformFunctionsWindows.class, String.format(
                        "version string %s does not match the expected format.", versionString));
            }
        } catch (java.lang.SecurityException se) {
            LogHelper.warn(PlatformFunctionsWindows.class, se, "could not get OS info from System.getProperty()");
        }

        // With assertions enabled, reaching this line throws AssertionError. Otherwise callers get
        // INVALID_VALUE and must check for it.
        assert (false) : "could not evaluate version info.";
        return WindowsOsVersionInfo.INVALID_VALUE;
    }

    /**
     * Check whether we are running on a 64 bit Windows OS.
     * 
     * @return true if we are running on a 64 bit Windows OS, false otherwise.
     */
    public static final boolean is64BitWindows() {
        return jniIsOSWindows64Bit();
    }

    /**
     * Get the device string for a given GDI display number.
     * 
     * @param displayNum specifies the GDI display number.
     * 
     * @return native device string (e.g., "\\.\DISPLAY1").
     */
    static native String jniGetDeviceString(int displayNum);

    /**
     * Helper method for building and refreshing the display number map.
     * 
     * @return display number map.
     */
    private static Map<DisplayNumber, Rectangle> createDisplayNumberMap() {
        Map<DisplayNumber, Rectangle> map = new TreeMap<DisplayNumber, Rectangle>();

        GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // The device count is recorded here so that getDisplayNumberMap() can tell when the
        // display configuration has changed.
        screenDeviceCount = e.getScreenDevices().length;

        // This probes display numbers 1 through 20 only.
        for (int i = 1; i < 21; i++) {
            DisplayNumber curDisplayNumber = new DisplayNumber(i);

            try {
                Rectangle rect = PlatformFunctions.getRectangleForDisplayNumber(curDisplayNumber);
                // Displays that report a zero or negative width or height are left out of the map.
                if (rect.width > 0 && rect.height > 0) {
                    map.put(curDisplayNumber, rect);
                }
            } catch (NoMatchingDisplayFoundException ex) {
                // Just skip displays that are not present.
            }

            // Avoid to call getRectangleForDisplayNumber many times.
            if (map.size() >= screenDeviceCount) {
                // Probing stops once as many displays have been found as AWT reports screen
                // devices.
                break;
            }
        }

        // A map with a single entry is returned as the TreeMap, in DisplayNumber order. Larger
        // maps are reordered to match the order Windows reports.
        if (map.size() > 1) {
            return sortDisplayDeviceList(map);
        }

        return map;
    }

    /**
     * Rearranging display number map based on windows IF.
     * 
     * @param source display configuration map.
     * 
     * @return display number map with rearranged device.
     */
    private static Map<DisplayNumber, Rectangle> sortDisplayDeviceList(Map<DisplayNumber, Rectangle> source) {
        // LinkedHashMap keeps insertion order, so the result iterates in the order Windows reports
        // the monitors.
        Map<DisplayNumber, Rectangle> dest = new LinkedHashMap<DisplayNumber, Rectangle>();
        List<String> windowsIFDeviceList = new ArrayList<String>();

        // collect the device names in the order reported by the windows IF
        int nSystemMetrics = getScreenCountByWindowsIF();

        // Indices run from 0 up to the monitor count reported for SM_CMONITORS.
        for (int k = 0; k < nSystemMetrics; k++) {
            String deviceName = getDeviceNameByWindowsIF(k);

            // A monitor whose lookup fails is dropped. The counts can then differ, and the reorder
            // is skipped.
            if (deviceName != null) {
                windowsIFDeviceList.add(deviceName);
            }
        }

        // check if device count matches that with windows IF
        if (source.size() != windowsIFDeviceList.size()) {
            return source; // Do not sort if the device counts differ
        }

        // rearrange device list from windows IF to DisplayNumberMap using
        // device name
        for (String deviceNameFromWindowsIF : windowsIFDeviceList) {
            for (Map.Entry<DisplayNumber, Rectangle> sourceEntry : source.entrySet()) {
                // This matches on device strings of the form "\\.\DISPLAYn". A source entry whose
                // string matches no reported name is left out of dest.
                if (deviceNameFromWindowsIF.equals(sourceEntry.getKey().getDeviceString())) {
                    dest.put(sourceEntry.getKey(), sourceEntry.getValue());

                    break;
                }
            }
        }

        return dest;
    }

    /**
     * Get Windows SM_CMONITORS by WindowsIF.
     * 
     * @return number of monitors reported by the windows IF.
     */
    private static int getScreenCountByWindowsIF() {
        // 80 = SM_CMONITORS
        return IWindowsIFJna.INSTANCE.WinGetSystemMetrics(80);
    }

    /**
     * call WindowsIF getDisplayMi.
     * 
     * @param deviceNumber of WindowsIF calling target.
     * 
     * @return MONITORINFOEX.szDevice(device name).
     */
    private static String getDeviceNameByWindowsIF(int deviceNumber) {
        String deviceName = null;

        IWindowsIFJna.MONITORINFOEX mi = new IWindowsIFJna.MONITORINFOEX();
        IWindowsIFJna.DISPLAY_DEVICE dd = new IWindowsIFJna.DISPLAY_DEVICE();
        // When this call returns false, the method returns null.
        boolean ret = IWindowsIFJna.INSTANCE.GetDisplayMi(deviceNumber, mi, dd);

        if (ret) {
            deviceName = byte2string(mi.Device);
        }

        return deviceName;
    }

    /**
     * Byte to char array.
     * 
     * @param buf target byte array.
     * 
     * @return String up to the first string terminator(null).
     */
    private static String byte2string(byte[] buf) {
        int i = 0;

        // This scans to the first zero byte, or to the end of the buffer if there is none. The
        // bytes are decoded with the platform default charset.
        for (; i < buf.length && 0 != buf[i]; i++) {
            ;
        }

        return new String(buf, 0, i);
    }

    /**
     * Get the mapping from DisplayNumber to Rectangle.
     * 
     * @return display number map.
     */
    private static Map<DisplayNumber, Rectangle> getDisplayNumberMap() {
        /* Check if number of screen devices has changed */
        if (displayNumberMap != null
                && screenDeviceCount != GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length) {
            // The cache is cleared before the throw, so the next call rebuilds the map. The
            // current caller still gets the exception.
            displayNumberMap = null;
            throw new NoMatchingDisplayFoundException("display configuration has changed.");
        }

        if (displayNumberMap == null) {
            // The map is built on first use and reused until the screen device count changes.
            displayNumberMap = createDisplayNumberMap();
        }

        return displayNumberMap;
    }

    private native static void jniBeep(int frequency, int duration);

    private native static int jniGetColorResolution(int displayNum);

    private native static void jniGetDeviceGammaRamp(int displayNum, short[] out) throws GammaRampException,
            ResourceException;

    private native static int jniGetDisplayFrequency(int displayNumber);

    private native static int jniGetGdiDisplayNumberForRect(int x, int y, int width, int height);

    private native static int[] jniGetRectangleForDisplayNumber(int gdiDisplayNumber);

    private native static boolean jniIsOSWindows64Bit();

    private native static void jniSetDeviceGammaRamp(int displayNum, short[] in) throws ResourceException,
            GammaRampException;

    private native static void jniSetDeviceTiming(int displayNum, int width, int height, int bits, int frequency)
            throws NoMatchingDisplayFoundException, TimingSwitchFailedException;

    private native static void jniSetDeviceTimingAndCoordinates(int displayNum, int width, int height, int bits,
            int frequency, int x, int y) throws NoMatchingDisplayFoundException, TimingSwitchFailedException;

    @Override
    protected final void doBeep(int frequency, int duration) {
        jniBeep(frequency, duration);
    }

    @Override
    protected final int doGetColorResolution(DisplayNumber displayNumber) {
        Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
        // Display numbers must be greater than zero.
        Verify.greater("displayNumber.getValue()", displayNumber.getValue(), "0", 0, VerifierException.class);

        return jniGetColorResolution(displayNumber.getValue());
    }

    @Override
    protected final String doGetDeviceString(DisplayNumber displayNumber) {
        // For example, display 2 yields the string \\.\DISPLAY2.
        return "\\\\.\\DISPLAY" + displayNumber.getValue();
    }

    @Override
    protected final DisplayNumber doGetDisplayNumberForRectangle(Rectangle rectangle)
            throws NoMatchingDisplayFoundException {
        Map<DisplayNumber, Rectangle> map = getDisplayNumberMap();

        // The first display in map order whose rectangle fully contains the argument wins. A
        // rectangle that spans two displays matches none of them.
        for (Map.Entry<DisplayNumber, Rectangle> entry : map.entrySet()) {
            if (entry.getValue().contains(rectangle)) {
                return entry.getKey();
            }
        }

        throw new NoMatchingDisplayFoundException("Found no display that contains rectangle " + rectangle);
    }

    @Override
    protected final DisplayNumber[] doGetDisplayNumbers() {
        Map<DisplayNumber, Rectangle> map = getDisplayNumberMap();
        // The order is the Windows-reported order when the map was reordered, and ascending
        // DisplayNumber otherwise.
        return map.keySet().toArray(new DisplayNumber[map.size()]);
    }

    @SuppressWarnings("unused")
    @Override
    protected final byte[] doGetEDIDData(int enumNo) throws ResourceException {
        /* Not supported on Windows. */
        return null;
    }

    @SuppressWarnings("unused")
    @Override
    protected final boolean doIsMirrorSetting(int displayNumber) throws ResourceException {
        /* Not supported on Windows. */
        return false;
    }

    @Override
    protected final Word[][] doGetGammaRamp(DisplayNumber displayNumber) throws ResourceException, GammaRampException {
        Verify.notNull("displayNumber.getValue()", displayNumber.getValue());

        // The native layout is three consecutive planes: indices 0-255, 256-511 and 512-767.
        short[] native_data = new short[3 * GAMMA_TABLE_CAPACITY];
        jniGetDeviceGammaRamp(displayNumber.getValue(), native_data);

        Word[][] gammaTable = new Word[3][GAMMA_TABLE_CAPACITY];
        for (int i = 0; i < GAMMA_TABLE_CAPACITY; i++) {
            // Masking with 0xffff reads the signed short as unsigned, so (short) -1 becomes 65535.
            gammaTable[0][i] = new Word(native_data[i] & 0xffff);
            gammaTable[1][i] = new Word(native_data[i + GAMMA_TABLE_CAPACITY] & 0xffff);
            gammaTable[2][i] = new Word(native_data[i + (2 * GAMMA_TABLE_CAPACITY)] & 0xffff);
        }
        return gammaTable;
    }

    @Override
    protected final GctFormat doGetGctFormat() {
        return PLATFORM_GCT_FORMAT;
    }

    @Override
    protected final Rectangle doGetRectangleForDisplayNumber(DisplayNumber displayNumber) {
        Verify.notNull("displayNumber.getValue()", displayNumber.getValue());

        int[] r = jniGetRectangleForDisplayNumber(displayNumber.getValue());
        // The native array holds x, y, width and height, in that order.
        Rectangle rect = new Rectangle(r[0], r[1], r[2], r[3]);
        return rect;
    }

    @Override
    protected final ScreenInfo doGetScreenSaver(DisplayNumber displayNumber) {
        // The display number is not used. The same screen saver and DPMS state is read for every
        // display.
        return new WindowScreen();
    }

    @Override
    protected final Timing doGetTiming(DisplayNumber displayNumber) throws NoMatchingDisplayFoundException {
        Verify.notNull("displayNumber.getValue()", displayNumber.getValue());

        int vfreq = jniGetDisplayFrequency(displayNumber.getValue());

        // get screen coordinates and resolution of displayNumber
        ScreenIndex screenIndex = PlatformFunctions.getScreenIndexForDisplayNumber(displayNumber);
        // Width, height and origin come from the screen index. Only the frequency and colour depth
        // come from native calls.
        Rectangle screenRectangle = screenIndex.getScreenRectangle();

        int colorResolution = jniGetColorResolution(displayNumber.getValue());

        Timing timing =
                new Timing(VideoSource.UNKNOWN, screenRectangle.width, screenRectangle.height, vfreq, colorResolution,
                        screenRectangle.x, screenRectangle.y);

        return timing;
    }

    @Override
    protected final void doSetGammaRamp(DisplayNumber displayNumber, Word[][] gam_table) throws ResourceException,
            GammaRampException {
        Verify.notNull("displayNumber.getValue()", displayNumber.getValue());

        // The plane length is taken from plane 0. Planes 1 and 2 must be at least that long.
        int tableCapacity = gam_table[0].length;
        short[] native_data = new short[(3 * tableCapacity)];
        for (int i = 0; i < tableCapacity; i++) {
            // shortValue() narrows but keeps the 16-bit pattern, so 65535 becomes -1 and the
            // native side reads it back as 65535.
            native_data[i] = gam_table[0][i].shortValue();
            native_data[i + tableCapacity] = gam_table[1][i].shortValue();
            native_data[i + (2 * tableCapacity)] = gam_table[2][i].shortValue();
        }
        jniSetDeviceGammaRamp(displayNumber.getValue(), native_data);
    }

    @Override
    protected final void doSetTiming(DisplayNumber displayNumber, Timing timing) throws NoMatchingDisplayFoundException,
            TimingSwitchFailedException {
        Verify.notNull("displayNumber.getValue()", displayNumber.getValue());
        Verify.notNull("timing", timing);

        // Only resolution, colour depth and frequency are passed. The position stored in the
        // Timing is not applied here.
        jniSetDeviceTiming(displayNumber.getValue(), timing.getHorizontalResolution(), timing.getVerticalResolution(),
                timing.getColorDepth(), timing.getVerticalFrequency());
    }

    @Override
    protected final void doSetTimingAndCoordiantes(DisplayNumber displayNumber, Timing timing, int x, int y)
            throws NoMatchingDisplayFoundException, TimingSwitchFailedException {
        Verify.notNull("displayNumber.getValue()", displayNumber.getValue());

        jniSetDeviceTimingAndCoordinates(displayNumber.getValue(), timing.getHorizontalResolution(),
                timing.getVerticalResolution(), timing.getColorDepth(), timing.getVerticalFrequency(), x, y);
    }

    private native int[] jniGetDpmsInfo();

    private native int[] jniGetScreenSaverInfo();

    private native void jniSetDpmsInfo(boolean enabled, int timeout);

    private native void jniSetScreenSaverInfo(boolean enabled, boolean running, int timeout);
}

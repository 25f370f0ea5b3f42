/*
 * A JNA binding to a native library named "WindowsIF" that Java code calls through the shared
 * INSTANCE. The nested Structure classes mirror native structs: callers allocate one, pass it to a
 * call such as GetCardInformation, GetDisplayMi or WinEnumDisplaySettings, and read the filled
 * fields afterwards. The int constants are argument values for WinGetSystemMetrics,
 * WinSetThreadExecutionState and WinSystemParametersInfo. Text goes in as either String, which JNA
 * converts to a native char pointer, or as caller-encoded byte arrays, and comes back in
 * fixed-size byte arrays or String returns that JNA copies from native memory.
 */
package com.garrolor.dt.commons.platform.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

public interface IWindowsIFJna extends Library {

    /**
     * JNA lays out a Structure's public fields in declaration order, so the order, types and array
     * lengths of this and every other nested struct must match the native layout exactly.
     * Reordering or resizing a field shifts every later offset.
     */
    public static class CARDINFO extends Structure {

        /** the card name */
        public byte cardName[] = new byte[128];

        /** the provider */
        public byte provider[] = new byte[256];

        /** the version */
        public byte version[] = new byte[256];

        /** the date */
        public byte date[] = new byte[256];
    }

    /**
     * The string arrays are sized by CCHDEVICENAME and CCHFORMNAME, which are 32 bytes each. The
     * short and int fields must keep their widths so that the later display fields line up.
     */
    public static class DEVMODE extends Structure {

        /** Display device Name */
        public byte dmDeviceName[] = new byte[CCHDEVICENAME];

        /** Specification Version */
        public short dmSpecVersion;

        /** Driver Version */
        public short dmDriverVersion;

        /** Size Of the Structure */
        public short dmSize;

        /** Driver Specific Data Size */
        public short dmDriverExtra;

        /** Bit Map of Mentioned Parameters */
        public int dmFields;

        /** X - Pos of the Display */
        public int dmPositionx;

        /** Y - Pos of the Display */
        public int dmPositiony;

        /** Display Orientation */
        public int dmDisplayOrientation;

        /** Display Fixed Output */
        public int dmDisplayFixedOutput;

        /** Color or Monochrome */
        public short dmColor;

        /** Paper Duplex Capability */
        public short dmDuplex;

        /** Y Resolution of Printer */
        public short dmYResolution;

        /** TT Font Option of Printer */
        public short dmTTOption;

        /** Paper Collate Capability */
        public short dmCollate;

        /** Display Form Name */
        public byte dmFormName[] = new byte[CCHFORMNAME];

        /** Logical Pixels per Inch */
        public short dmLogPixels;

        /** Bit / Pixel of the Display */
        public int dmBitsPerPel;

        /** Pixel Width of the Screen */
        public int dmPelsWidth;

        /** Pixel Height of the Screen */
        public int dmPelsHeight;

        /** Display Flags */
        public int dmDisplayFlags;

        /** Vertical Refresh Rate */
        public int dmDisplayFrequency;

        /** ICM Method(Printer) */
        public int dmICMMethod;

        /** ICM Intent Method(Printer) */
        public int dmICMIntent;

        /** Media Type(Printer) */
        public int dmMediaType;

        /** Dithering Method */
        public int dmDitherType;

        /**
         * These trailing fields have no use here but still take up space, so the struct size
         * matches what the native side writes.
         */
        public int dmReserved1;

        public int dmReserved2;

        public int dmPanningWidth;

        public int dmPanningHeight;
    }

    public static class DISPLAY_DEVICE extends Structure {

        public int cb;

        public byte DeviceName[] = new byte[CCHDEVICENAME];

        public byte DeviceString[] = new byte[128];

        public int StateFlags;

        public byte DeviceID[] = new byte[128];

        public byte DeviceKey[] = new byte[128];
    }

    /**
     * Each channel holds 256 16-bit entries, so the struct occupies 3 × 256 × 2 = 1536 bytes.
     */
    public static class GAMMATABLE extends Structure {

        public short R[] = new short[256];

        public short G[] = new short[256];

        public short B[] = new short[256];

    }

    /**
     * The two RECT fields are Structures nested inside a Structure, so JNA embeds them inline (16
     * bytes each) rather than as pointers.
     */
    public static class MONITORINFOEX extends Structure {

        public int cbSize;

        public RECT rcMonitor;

        public RECT rcWork;

        public int dwFlags;

        public byte Device[] = new byte[CCHDEVICENAME];
    }

    /**
     * There are four 32-bit edges, so the struct is 16 bytes.
     */
    public static class RECT extends Structure {

        public int left;

        public int top;

        public int right;

        public int bottom;
    }

    /**
     * GetUtcInformation returns this type, and JNA treats a Structure return as a pointer to
     * native memory that it reads into a new instance.
     */
    public static class UTCINFOEX extends Structure {

        /** the time zone ID */
        public byte timezoneId[] = new byte[256];

        /** the UTC offset */
        public int offset;

        /** the daylight saving time offset */
        public int offsetDaylightSaveTime;
    }

    /**
     * These constants are compile-time values, so the struct array initializers above can use them
     * even though they are declared later.
     */
    public static final int CCHDEVICENAME = 32;

    public static final int CCHFORMNAME = 32;

    /**
     * These are bit flags for WinSetThreadExecutionState and can be OR-ed together, for example
     * 0x1 | 0x2 = 3.
     */
    public static final int ES_DISPLAY_REQUIRED = (0x00000002);

    public static final int ES_SYSTEM_REQUIRED = (0x00000001);

    /**
     * The library is loaded when this interface is first initialized. If "WindowsIF" cannot be
     * found, JNA throws an UnsatisfiedLinkError at that point, and every later use of INSTANCE
     * fails.
     */
    public static final IWindowsIFJna INSTANCE = Native.loadLibrary("WindowsIF", IWindowsIFJna.class);

    /**
     * This is the index passed to WinGetSystemMetrics.
     */
    public static final int SM_CMONITORS = 80;

    /**
     * The SPI_ values are uiAction arguments and SPIF_SENDWININICHANGE is an fWinIni argument for
     * WinSystemParametersInfo.
     */
    public static final int SPI_GETSCREENSAVEACTIVE = 16;

    public static final int SPI_GETSCREENSAVERRUNNING = 114;

    public static final int SPI_SETSCREENSAVEACTIVE = 17;

    public static final int SPIF_SENDWININICHANGE = 2;

    boolean ActiveApplication(String path);

    boolean CanGetDisplayDeviceInformation();

    boolean CheckGlobalMutexExist(byte strName[]);

    boolean CheckOSVersionIsVistaOrLater();

    /**
     * NativeLong follows the platform's C long width instead of always being 64 bits like a Java
     * long.
     */
    NativeLong CheckSetupServiceImagePath();

    void CloseGlobalMutex(Pointer hMutex);

    Pointer CreateGlobalMutex();

    Pointer CreateGlobalMutexEx(byte strName[]);

    boolean ControlServiceByName(byte strService[], boolean bStop);

    boolean CreateDcmFile(byte szSaveFileName[], byte szImageFile[], int nWidth, int nHeight, byte szPatientID[],
            byte szPatientName[], byte szComment[], boolean bIsLuminance, int nBitsPerPixel);

    void FreeApplication(String path);

    /**
     * Its parameters match the Pointer and the count that EnumApplications or GetActiveApplication
     * hand back through IntByReference.
     */
    void FreeApplicationList(Pointer pApp, int nCount);

    void CancelScreenSaver();

    /**
     * The element count is written into nCount, and the returned Pointer is raw native memory that
     * callers must read themselves.
     */
    Pointer EnumApplications(IntByReference nCount);

    Pointer EnumProcesses(IntByReference nCount);

    boolean GetCardInformation(int nCardNumber, CARDINFO pCard_info);

    int GetComPortNumber();

    NativeLong GetGeoLocationNumber();

    String GetDateInDaylightSavingTime();

    boolean GetDisplayMi(int id, MONITORINFOEX mi, DISPLAY_DEVICE dd);

    String GetLogOnUserName();

    String GetOldRadiCSHome();

    Pointer GetActiveApplication(IntByReference nCount, IntByReference nStatus);

    String GetPcName();

    String GetRadiCSHome();

    boolean GetGammaRamp(byte cMonitor[], GAMMATABLE gamma);

    UTCINFOEX GetUtcInformation();

    boolean IsDesktopLocked();

    boolean IsDotNet4ClientInstalled();

    int IsLogoff();

    boolean IsOldRadiCSInstalled();

    boolean IsRemoteDesktopSession();

    boolean IsScreenSaverRunning();

    boolean IsSupportDirectDraw(byte cMonitor[]);

    boolean SetEventByName(byte strEvent[]);

    boolean SetGammaRamp(byte cMonitor[], GAMMATABLE gamma);

    boolean SetShieldIconState(int nCmdId, boolean bIsUAC);

    int WinGetSystemMetrics(int nIndex);

    int WinSetThreadExecutionState(int esFlags);

    void WinSendMouseMoveEvent();

    /**
     * dm is filled in place, and the return value reports whether the native call succeeded.
     */
    boolean WinEnumDisplaySettings(byte cMonitor[], int nMode, DEVMODE dm);

    /**
     * The new process ID is written into pdwProcessID, and the boolean reports success.
     */
    boolean WinCreateProcess(byte szCommandLine[], boolean bShowWindow, IntByReference pdwProcessID);

    boolean WinCreateProcessAsLocalSystem(byte szCommandLine[], boolean bShowWindow, IntByReference pdwProcessID);

    boolean WinCreateProcessAsUser(byte szCommandLine[], boolean bShowWindow, IntByReference pdwProcessID);

    boolean WinShellExecuteEx(byte szCommand[], byte szPath[], boolean bShowWindow, IntByReference pdwProcessID);

    /**
     * pvParam is an in/out value, so getter actions leave their result in it after the call.
     */
    boolean WinSystemParametersInfo(int uiAction, int uiParam, IntByReference pvParam, int fWinIni);
}

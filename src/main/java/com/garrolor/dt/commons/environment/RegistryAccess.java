package com.garrolor.dt.commons.environment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.internal.win32.FILETIME;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;

/**
 * Access to the Windows registry
 *
 */
public final class RegistryAccess {

    public static final String REG_KEY_SYSTEM_CURRENTCONTROLSET_ENUM = "SYSTEM\\CurrentControlSet\\Enum";
    public static final String REG_KEY_DEVICE_PARAMETERS ="Device Parameters";
    public static final String REG_VALUE_VIDEO_ID = "VideoID";
    public static final String REG_VALUE_LOCATION_INFO = "LocationInformation";

    /**
     * Get a string value from the registry
     *
     * @param regKey    the registry key (below HKEY_LOCAL_MACHINE)
     * @param valueName the name of the value
     * @return the value as a String or null, if value could not be read
     */
    public static String getRegistrySzValue(String regKey, String valueName) {

        final int[] hKey = new int[1];
        // The key is opened read-only below HKEY_LOCAL_MACHINE. Any nonzero return code means
        // failure.
        int rc = OS.RegOpenKeyEx(OS.HKEY_LOCAL_MACHINE, new TCHAR(1, regKey, true), 0, OS.KEY_READ, hKey);

        if (rc != 0)
            return null;

        String value;
        TCHAR buf = null;
        try {
            int[] len = new int[1];
            // This first query passes a null buffer only to learn the required size in len.
            rc = OS.RegQueryValueEx(hKey[0], new TCHAR(1, valueName, true), 0, null, buf, len);
            if (rc != 0)
                return null;

            // The buffer gets one element more than the reported length, so a terminator fits.
            buf = new TCHAR(1, len[0] + 1);
            rc = OS.RegQueryValueEx(hKey[0], new TCHAR(1, valueName, true), 0, null, buf, len);

            if (rc != 0)
                return null;

            // Only characters up to the first terminator are kept.
            value = (buf.toString(0, buf.strlen()));
        } finally {
            // The key is closed on every path after a successful open, including the early null
            // returns inside the try.
            OS.RegCloseKey(hKey[0]);
        }
        return value;
    }

    /**
     * Get an integer value from the registry
     *
     * @param regKey    the registry key (below HKEY_LOCAL_MACHINE)
     * @param valueName the name of the value
     * @return the value as an integer or null, if value could not be read
     */
    public static Integer getRegistryDwordValue(String regKey, String valueName) {

        final int[] hKey = new int[1];
        int rc = OS.RegOpenKeyEx(OS.HKEY_LOCAL_MACHINE, new TCHAR(1, regKey, true), 0, OS.KEY_READ, hKey);

        if (rc != 0)
            return null;

        int value;
        int[] buf = null;
        try {
            int[] len = new int[1];
            rc = OS.RegQueryValueEx(hKey[0], new TCHAR(1, valueName, true), 0, null, buf, len);
            if (rc != 0)
                return null;

            // A single int receives the DWORD, and the second query overwrites len.
            buf = new int[1];
            rc = OS.RegQueryValueEx(hKey[0], new TCHAR(1, valueName, true), 0, null, buf, len);

            if (rc != 0)
                return null;

            value = buf[0];
        } finally {
            OS.RegCloseKey(hKey[0]);
        }
        return value;
    }

    /**
     * Enumerate the direct subkeys of given registry key.
     *
     * @param regKey    the registry key (below HKEY_LOCAL_MACHINE)
     * @return names of all subkeys or null, if enum failed
     */
    public static List<String> enumSubKeysOfRegistry(String regKey) {

        List<String> subKeys = new ArrayList<String>();
        // Subkey names are read into a 256-element buffer.
        TCHAR buf = new TCHAR(1, 256);
        final int[] hKey = new int[1];
        int[] lpcName = new int[1];
        lpcName[0] = 256;
        FILETIME lpftLastWriteTime = null;

        int rc = OS.RegOpenKeyEx(OS.HKEY_LOCAL_MACHINE, new TCHAR(1, regKey, true), 0, OS.KEY_READ, hKey);

        if (rc != 0)
            return null;

        try {
            // The loop ends only on ERROR_NO_MORE_ITEMS or on an error.
            for (int dwIndex = 0; ; ++dwIndex) {
                // the call overwrites lpcName with the name length, so restore the buffer size
                lpcName[0] = 256;
                rc = OS.RegEnumKeyEx(hKey[0], dwIndex, buf, lpcName, null, null, null, lpftLastWriteTime);

                if (rc == OS.ERROR_NO_MORE_ITEMS) { // no more subkeys
                    break;
                } else if ((rc != 0) && (rc != 234) && (rc != OS.ERROR_NO_MORE_ITEMS)) { // 234 = ERROR_MORE_DATA
                    // Any other error discards the names already collected. On ERROR_MORE_DATA,
                    // the buffer contents are still added.
                    return null;
                }
                subKeys.add(buf.toString(0, buf.strlen()));
            }
        } finally {
            OS.RegCloseKey(hKey[0]);
        }
        return subKeys;
    }
}

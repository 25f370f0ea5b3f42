/*
 * Stand-in for the registry functions of org.eclipse.swt.internal.win32.OS, a part of the Windows
 * build of SWT that the Linux build on Maven Central lacks. This machine has no Windows registry,
 * so opening any key answers ERROR_FILE_NOT_FOUND, as Windows does for a key that does not exist,
 * and every call on a key handle answers ERROR_INVALID_HANDLE. Only the members the project calls.
 */
package org.eclipse.swt.internal.win32;

/**
 * Windows registry access.
 */
public class OS {

	public static final int HKEY_LOCAL_MACHINE = 0x80000002;
	public static final int KEY_READ = 0x20019;
	public static final int ERROR_FILE_NOT_FOUND = 2;
	public static final int ERROR_INVALID_HANDLE = 6;
	public static final int ERROR_NO_MORE_ITEMS = 259;

	/**
	 * Opens a registry key; the handle goes to <code>phkResult[0]</code>.
	 *
	 * @return 0 on success, else a Windows error code
	 */
	public static int RegOpenKeyEx(final int hKey, final TCHAR lpSubKey, final int ulOptions, final int samDesired,
			final int[] phkResult) {
		// phkResult is never filled and the other arguments go unread, where SWT passes them to
		// the Windows call.
		return ERROR_FILE_NOT_FOUND;
	}

	/**
	 * Reads a string value.
	 *
	 * @return 0 on success, else a Windows error code
	 */
	public static int RegQueryValueEx(final int hKey, final TCHAR lpValueName, final int lpReserved,
			final int[] lpType, final TCHAR lpData, final int[] lpcbData) {
		return ERROR_INVALID_HANDLE;
	}

	/**
	 * Reads a DWORD value.
	 *
	 * @return 0 on success, else a Windows error code
	 */
	public static int RegQueryValueEx(final int hKey, final TCHAR lpValueName, final int lpReserved,
			final int[] lpType, final int[] lpData, final int[] lpcbData) {
		return ERROR_INVALID_HANDLE;
	}

	/**
	 * Reads the name of the subkey number <code>dwIndex</code>.
	 *
	 * @return 0 on success, ERROR_NO_MORE_ITEMS past the last subkey, else a Windows error code
	 */
	public static int RegEnumKeyEx(final int hKey, final int dwIndex, final TCHAR lpName, final int[] lpcName,
			final int[] lpReserved, final TCHAR lpClass, final int[] lpcClass, final FILETIME lpftLastWriteTime) {
		return ERROR_INVALID_HANDLE;
	}

	/**
	 * Closes a key handle.
	 *
	 * @return 0 on success, else a Windows error code
	 */
	public static int RegCloseKey(final int hKey) {
		return ERROR_INVALID_HANDLE;
	}
}

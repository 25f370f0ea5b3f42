/*
 * Stand-in for org.eclipse.swt.internal.win32.FILETIME, a part of the Windows build of SWT that the
 * Linux build on Maven Central lacks: a Windows time stamp of two 32-bit halves.
 */
package org.eclipse.swt.internal.win32;

/**
 * A Windows file time, in 100 ns steps since 1601-01-01.
 */
public class FILETIME {
	public int dwLowDateTime;
	public int dwHighDateTime;
}

/*
 * Stand-in for org.eclipse.swt.internal.win32.TCHAR, a part of the Windows build of SWT that the
 * Linux build on Maven Central lacks. A buffer of UTF-16 characters as the Windows API takes it.
 * Only the members the project calls.
 */
package org.eclipse.swt.internal.win32;

/**
 * A character buffer for Windows API calls.
 */
public class TCHAR {

	final char[] chars;

	/**
	 * A buffer holding the string, followed by a terminating 0 if <code>terminate</code> is set.
	 *
	 * @param codePage
	 *            ignored, the buffer always holds UTF-16 characters
	 */
	public TCHAR(final int codePage, final String string, final boolean terminate) {
		final int length = string.length() + (terminate ? 1 : 0);
		chars = new char[length];
		string.getChars(0, string.length(), chars, 0);
	}

	/**
	 * An empty buffer (all 0) of the given length.
	 *
	 * @param codePage
	 *            ignored, the buffer always holds UTF-16 characters
	 */
	public TCHAR(final int codePage, final int length) {
		chars = new char[length];
	}

	/**
	 * @return the number of characters before the first 0, or the buffer length if there is none
	 */
	public int strlen() {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 0) {
				return i;
			}
		}
		return chars.length;
	}

	/**
	 * @return the characters from <code>start</code> on, <code>length</code> of them
	 */
	public String toString(final int start, final int length) {
		return new String(chars, start, length);
	}
}

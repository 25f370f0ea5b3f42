package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static string helpers; the private constructor keeps the class from being instantiated.
 */
public final class StringHelper {
	private StringHelper() {
	}

	/**
	 * Ensures that the string has the exact given length. If the string is
	 * shorter it is just filled at the right with as many copies of the given
	 * filler character to match the desired length. If the string is longer
	 * than the desired length it is trimmed at the right.
	 * 
	 * @param string
	 * @param length
	 * @param filler
	 * @return the non-null result string with the exact desired length
	 */
	public static String ensureLength(String string, final int length,
			final char filler) {
		// A null string throws NullPointerException here. Example: ("ab", 4, '-') gives "ab--",
		// and ("abcdef", 3, '-') gives "abc".
		if (string.length() == length) {
			return string;
		}
		// A negative length also lands here and makes substring throw
		// StringIndexOutOfBoundsException.
		if (string.length() > length) {
			return string.substring(0, length);
		}
		assert string.length() < length;
		int diff = length - string.length();
		char chars[] = new char[diff];
		Arrays.fill(chars, filler);
		return string.concat(new String(chars));
	}

	/**
	 * Appends a numeric suffix to string s to make it unique in relation to the
	 * strings within others by starting by attempting string s itself, string s
	 * with numeric suffix "(2)", string s with numeric suffix "(3)" and so on.
	 *
	 * @param identifier
	 * @param others
	 * @return string s converted to be unique with respect to the given strings
	 */
	public static String generateUnique(final String identifier,
			final Collection<String> others) {
		int count = 0;
		Matcher matcher = IDENTIFIER_PATTERN.matcher(identifier);
		// An identifier that already carries a suffix, like "file (2)", is reduced to its base
		// name "file" before comparing.
		final String name = matcher.matches() ? matcher.group(1) : identifier;
		for (String s : others) {
			matcher.reset(s);
			// An exact match of the base name means the plain name is taken, so numbering starts
			// at "(2)".
			if (name.equals(s)) {
				count = Math.max(count, 2);
			} else if (matcher.matches() && name.equals(matcher.group(1))) {
				// Suffixed entries push the count past their number: with others ["file", "file
				// (3)"] the result is "file (4)".
				count = Math.max(count, Integer.decode(matcher.group(2)) + 1);
			}
		}
		// No entry collided, so the identifier is returned unchanged, including any suffix it
		// carried.
		if (count == 0) {
			return identifier;
		}
		return String.format("%s (%d)", name, count);
	}

	/**
	 * Creates a string from the given byte array, leaving out all negative
	 * values
	 *
	 * @param byteArray
	 * @return the resulting string
	 */
	public static String getString(byte byteArray[]) {
		byte newByteArray[] = new byte[byteArray.length];
		int k = 0;
		for (byte b : byteArray) {
			// Negative bytes are 0x80 to 0xFF; {0x41, -1, 0x42} yields "AB" under an
			// ASCII-compatible default charset.
			if (b >= 0) {
				newByteArray[k] = b;
				k++;
			}
		}
		return new String(newByteArray, 0, k);
	}

	/**
	 * Returns the given string with all characters other than word characters,
	 * '-', ':' and '.' replaced by blanks, trimmed at both ends.
	 * 
	 * @param string
	 * @return the resulting string
	 */
	public static String getValidStringFromStart(final String string) {
		// \w covers only ASCII letters, digits and underscore here, so accented letters become
		// blanks too; only the ends are trimmed. Example: "a/b c!" gives "a b c".
		return string.replaceAll("[^\\w\\-\\:\\.]", " ").trim();
	}

	/**
	 * @param s
	 * @return true if the given string is null or empty
	 */
	public static boolean isNullOrEmpty(String s) {
		if (s == null || s.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * @param s
	 * @return the string but with lower case initial letter
	 */
	public static String lowerInitialLetter(String s) {
		if (s == null || "".equals(s)) {
			return s;
		}
		return s.substring(0, 1).toLowerCase() + s.substring(1, s.length());
	}

	/**
	 * @see #occurrenceCount(String, String, int)
	 * 
	 * @param string1
	 *            string that is searched
	 * @param string2
	 *            string that is searched for
	 * @return the number of times the string s2 occurres in string s1
	 */

	public static int occurrenceCount(String string1, String string2) {
		return StringHelper.occurrenceCount(string1, string2, 0);
	}

	/**
	 * @param string1
	 *            string that is searched
	 * @param string2
	 *            string that is searched for
	 * @param fromIndex
	 *            the starting point for searching string1
	 * @return the number of times the string s2 occurs in string s1
	 */

	public static int occurrenceCount(String string1, String string2,
			int fromIndex) {
		Verify.notNull("string1", string1);
		Verify.notNull("string2", string2);

		int occurrenceCount = 0;
		int from = fromIndex;

		// Restarting one past the previous hit counts overlapping matches: "aa" occurs twice in
		// "aaa".
		while (string1.indexOf(string2, from) >= 0) {
			from = string1.indexOf(string2, from) + 1;
			occurrenceCount++;
		}
		return occurrenceCount;
	}

	/**
	 * Returns a String that is equal to input but with all characters removed
	 * for which Character.isWhitespace(char).
	 *
	 * @param input
	 * @return the input String with removed whitespaces
	 */
	public static String stripWhitespaces(String input) {
		// Without the UNICODE_CHARACTER_CLASS flag, \s matches only space, tab, newline, vertical
		// tab, form feed and carriage return.
		return input.replaceAll("\\s", "");
	}

	/**
	 * Translates a hex ASCII termiantel output into an byte array.
	 *
	 * A hex ASCII termiantel output could look like the following:
	 * <p>
	 * <b>Example</b>:<br>
	 *
	 * <pre>
	 * 90 01 01 F2 B0 81 04 00
	 *    0D 00 03 00
	 * </pre>
	 *
	 * @param hexString
	 *            the hex ASCII termiantel output
	 * @return a byte array containing the decoded hex values
	 * @throws NumberFormatException
	 *             if the string is empty, contains non HEX entries or is not
	 *             splitable to a length = 2 entries or any of its entries
	 */
	public static byte[] toByteArrayFromHexString(final String hexString)
			throws NumberFormatException {
		return toByteArrayFromHexString(hexString, null, null, null);
	}

	/**
	 * Translates a hex ASCII termiantel output into an byte array. Removes the
	 * given prefix and postfix from every non-empty entry, where entries are
	 * separated by line breaks and the given split sequence, and interprets
	 * the remaining two-character entries as hex bytes.
	 *
	 * @param hexString
	 *            the hex ASCII termiantel output
	 * @param prefix
	 *            the prefix to remove from all entries
	 * @param postfix
	 *            the postfix to remove from all entries
	 * @param split
	 *            the split sequence that separates different bytes
	 * @return a byte array containing the decoded hex values
	 * @throws NumberFormatException
	 *             if the string is empty, contains non HEX entries or is not
	 *             splitable to a length = 2 entries or any of its entries
	 */
	public static byte[] toByteArrayFromHexString(final String hexString,
			final String prefix, final String postfix, final String split)
			throws NumberFormatException {
		List<String> stringsToParse = new ArrayList<>();
		String actSplit = " ";
		// A null or empty split falls back to a single blank. String.split reads the split as a
		// regular expression.
		if (split != null && !split.equals("")) {
			actSplit = split;
		}
		// Only \n separates lines; empty lines are skipped.
		String lines[] = hexString.split("\n");
		for (String line : lines) {
			if (line.length() == 0) {
				continue;
			}
			// Consecutive separators produce empty words, which are skipped below.
			String words[] = line.split(actSplit);
			for (int i = 0; i < words.length; i++) {
				// Prefix and postfix are cut by length and never checked for presence: with prefix
				// "0x", "0x1F" becomes "1F". An entry shorter than them makes substring throw
				// StringIndexOutOfBoundsException.
				if (words[i].length() == 0
						|| (prefix == null && postfix == null)) {
					continue;
				}
				if (prefix == null && postfix != null) {
					words[i] = words[i].substring(0, words[i].length()
							- postfix.length());
				} else if (postfix == null && prefix != null) {
					words[i] = words[i].substring(prefix.length(),
							words[i].length());
				} else if (prefix != null && postfix != null) {
					words[i] = words[i].substring(prefix.length(),
							words[i].length());
					words[i] = words[i].substring(0, words[i].length()
							- postfix.length());
				}

			}
			// Stripping must come first, because this length check runs on what remains. Any entry
			// that is not exactly two characters rejects the whole input.
			for (String word : words) {
				if (word.length() == 2) {
					stringsToParse.add(word);

				} else if (word.length() != 0) {
					throw new NumberFormatException(
							"The hex string has no valid format.");
				}
			}

		}
		// Input with no entries at all, such as empty or blank text, is rejected too.
		if (stringsToParse.size() == 0) {
			throw new NumberFormatException(
					"The hex string has no valid format.");
		}
		byte bytes[] = new byte[stringsToParse.size()];
		for (int k = 0; k < bytes.length; k++) {
			// Each pair is parsed as 0 to 255 and narrowed, so "F2" becomes the byte -14. Non-hex
			// pairs throw NumberFormatException from parseInt.
			bytes[k] = (byte) Integer.parseInt(stringsToParse.get(k), 16);
		}
		return bytes;
	}

	/**
	 * @param byteArray
	 * @return a hex String representation of the given byte array separated by
	 *         blanks
	 */
	public static String toHexString(byte... byteArray) {
		// Integer.MAX_VALUE bytes per line means no line break occurs in practice.
		return StringHelper.toHexString(Integer.MAX_VALUE, byteArray);
	}

	/**
	 * @param bytesPerLine
	 * @param byteArray
	 * @return a hex String representation of the given byte array separated by
	 *         blanks and line returns at the given bytes per line
	 */
	public static String toHexString(Integer bytesPerLine, byte... byteArray) {
		return StringHelper.toHexString(bytesPerLine, "", "", byteArray);
	}

	/**
	 * @param bytesPerLine
	 * @param prefix
	 * @param postfix
	 * @param byteArray
	 * @return a hex String representation of the given byte array separated by
	 *         blanks and line returns at the given bytes per line and the given
	 *         prefix and postfix for each byte.
	 */
	public static String toHexString(Integer bytesPerLine, String prefix,
			String postfix, byte... byteArray) {
		// Uses no extra separator, the platform line separator and uppercase digits.
		return StringHelper.toHexString(bytesPerLine, prefix, postfix, "",
				System.getProperty("line.separator"), true, byteArray);
	}

	/**
	 * The given separator is written at the start of every line after the
	 * first one, following the line separator.
	 */
	public static String toHexString(Integer bytesPerLine, String prefix,
			String postfix, String separator, String lineSeparator,
			boolean uppercase, byte... byteArray) {
		StringBuffer sb = new StringBuffer();
		char uChar = uppercase ? 'X' : 'x';
		for (int i = 0; i < byteArray.length; i++) {
			String byteString = String.format("%1$s%2$02" + uChar + "%3$s",
					prefix, (byteArray[i] & 0xff), postfix);
			sb.append(byteString);
			if (i < byteArray.length - 1) {
				// With bytesPerLine 4, a line break and the separator follow the 4th, 8th and
				// later bytes. Nothing follows the last byte.
				if (i == 0 || (i + 1) % bytesPerLine != 0) {
					sb.append(" ");
				} else {
					sb.append(lineSeparator);
					sb.append(separator);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Matches entries like "my filename (2)": group 1 is the name, group 2 the
	 * numeric suffix. Has to be used with Matcher.matches so that the suffix
	 * is at the end of the entry.
	 */
	private static final Pattern IDENTIFIER_PATTERN = Pattern
			.compile("(.*) \\((\\d+)\\)");

}

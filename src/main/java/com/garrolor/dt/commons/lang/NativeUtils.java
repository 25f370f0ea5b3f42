package com.garrolor.dt.commons.lang;

import java.util.EnumSet;
import java.util.Set;

/**
 * Helper methods for converting between Java values and native byte and bit representations.
 */
public final class NativeUtils {
	/**
	 * Conversion of byte
	 */
	public static final int[] BYTE = { 0 };

	/**
	 * Conversion of int of byte array of 4 byte as big endian (most significant byte first)
	 */
	public static final int[] INT_BIG_ENDIAN = { 0, 1, 2, 3 };

	/**
	 * Conversion of int of byte array of 4 byte as little endian (least significant byte first)
	 */
	public static final int[] INT_LITTLE_ENDIAN = { 3, 2, 1, 0 };

	/**
	 * Conversion of long of byte array of 8 byte as big endian (most significant byte first)
	 */
	public static final int[] LONG_BIG_ENDIAN = { 0, 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * Conversion of long of byte array of 8 byte as little endian (least significant byte first)
	 */
	public static final int[] LONG_LITTLE_ENDIAN = { 7, 6, 5, 4, 3, 2, 1, 0 };

	/**
	 * Conversion of short of byte array of 2 byte as big endian (most significant byte first)
	 */
	public static final int[] SHORT_BIG_ENDIAN = { 0, 1 };

	/**
	 * Conversion of short of byte array of 2 byte as little endian (least significant byte first)
	 */
	public static final int[] SHORT_LITTLE_ENDIAN = { 1, 0 };

	/**
	 * Private Constructor. Utility class
	 */
	private NativeUtils() {
		// nothing to do
	}

	/**
	 * Returns a set of enumeration of the given class that are set under the present bit value of value.
	 * The applicable enumeration must implement an NativeBitMask interface. This method is used to convert from a bit value to an EnumSet.
	 * <p>
	 * A member is included when the bits of value selected by its mask equal its value.
	 * If the masks of several members overlap, all members that match are included.
	 *
	 * @param <T> The applicable enumeration type
	 * @param enumClass The enumeration to convert
	 * @param value The bit value from which the Set of enumeration is converted
	 * @return An EnumSet whose elements are the members of enumeration T that match the bit value of value.
	 * @throws NullPointerException If enumClass is null.
	 */
	public static <T extends Enum<T> & NativeBitMask> Set<T> bitMaskToEnumSet(final Class<T> enumClass, final int value) {
		// create the EnumSet
		final Set<T> enumSet = EnumSet.noneOf(enumClass);

		// EnumSet.allOf walks the members in declaration order. A member whose value has bits
		// outside its mask can never match. A member with value 0 matches whenever all of its
		// masked bits are clear.
		for (final T enumMember : EnumSet.allOf(enumClass)) {
			// compare bit by bit depending on value
			if ((value & enumMember.getMask()) == enumMember.getValue()) {
				// Example: for mask 0x03 and value 0x01, an input of 0x05 gives 0x05 & 0x03 =
				// 0x01, so the member is added. The bits outside the mask are ignored.
				enumSet.add(enumMember);
			}
		}

		// finished
		return enumSet;
	}

	/**
	 * Replaces the bits of the current value that are covered by the mask of the enum member with the value of the member.
	 *
	 * @param enumMember
	 *            The member whose mask selects the bits to replace and whose value is set into them
	 * @param current
	 *            The current bits
	 * @return The current bits with the masked bits replaced by the value of the enum member; all other bits are kept
	 */
	public static int bitsFromEnum(final NativeBitMask enumMember, final int current) {
		// clear the masked bits of the current value and set the member's value
		return (~enumMember.getMask() & current) | enumMember.getValue();
	}

	/**
	 * Convert the char [] buffer to the short [] buffer
	 *
	 * @param buffer The char buffer
	 * @param shorts The short buffer that is filled; only as many elements as both buffers hold are converted
	 * @return short buffer
	 */
	public static short[] charsToShorts(final char[] buffer, final short[] shorts) {
		// The loop stops at the shorter array, so extra elements of either array are left
		// untouched. The cast keeps all 16 bits, so chars from 0x8000 upward become negative
		// shorts.
		for (int i = 0; i < shorts.length && i < buffer.length; ++i) {
			shorts[i] = (short) buffer[i];
		}
		return shorts;
	}

	/**
	 * Hex dump for debugging
	 *
	 * @param prefix Prefix (often the field name etc.)
	 * @param data Binary data
	 * @param b A string buffer to which the result is output
	 * @return b
	 */
	public static StringBuilder dump(final String prefix, final byte[] data, final StringBuilder b) {
		b.append(prefix);
		b.append(':');
		// Up to 8 bytes stay on the prefix line. Longer data starts on a new line.
		if (data.length > 8) {
			b.append('\n');
		} else {
			b.append(' ');
		}
		for (int i = 0; i < data.length; ++i) {
			// Starts a new line after every 8 bytes.
			if (i > 0 && i % 8 == 0) {
				b.append('\n');
			}
			b.append(' ');
			// The & 0xff keeps a negative byte from printing as ffffffxx. There is no zero
			// padding, so 0x0A is printed as "a".
			b.append(Integer.toHexString(data[i] & 0xff));
		}
		return b;
	}

	/**
	 * Object dump for debugging
	 *
	 * @param prefix Prefix (often the field name etc.)
	 * @param object Object
	 * @param b A string buffer to which the result is output
	 * @return b
	 */
	public static StringBuilder dump(final String prefix, final Object object, final StringBuilder b) {
		b.append(prefix);
		b.append(": ");
		b.append(object);
		b.append('\n');
		return b;
	}

	/**
	 * Enum set dump for debugging
	 *
	 * @param <T> Enum type
	 * @param prefix Prefix (often the field name etc.)
	 * @param set Set of Enum members
	 * @param b A string buffer to which the result is output
	 * @return b
	 */
	public static <T extends Enum<T>> StringBuilder dump(final String prefix, final Set<T> set, final StringBuilder b) {
		b.append(prefix);
		b.append(": ");
		boolean comma = false;
		for (final T element : set) {
			if (comma) {
				b.append(", ");
			} else {
				comma = true;
			}
			b.append(element);
		}
		b.append('\n');
		return b;
	}

	/**
	 * Returns the first member of the given set that matches "bitValue"
	 *
	 * @param <T> The enumeration to which it belongs
	 * @param bearers Candidate members to search
	 * @param bitValue Bit value to search
	 * @return The matching member, {@code null} if no member matches the bit value
	 */
	public static <T extends Enum<T> & NativeBitMask> T enumFromBits(final Set<T> bearers, final int bitValue) {
		// The result depends on the iteration order of the set. An EnumSet iterates in declaration
		// order. An empty set, or a set with no matching member, returns null.
		for (final T bearer : bearers) {
			// compare bit by bit depending on value
			if ((bitValue & bearer.getMask()) == bearer.getValue()) {
				return bearer;
			}
		}
		return null;
	}

	/**
	 * Returns the value obtained by OR-ing the values of all members in the set. This method is used by conversion to various protocols.
	 * Equivalent to the inverse of bitMaskToEnumSet. If the values of members
	 * overlap, the result may not be a valid value.
	 *
	 * @param enumSet The set of elements of the enumeration class to be summed up
	 * @return The value obtained by OR-ing all values of the enumeration parameters set in enumSet
	 */
	public static int enumSetToBitMask(final Set<? extends NativeBitMask> enumSet) {
		int result = 0;
		for (final NativeBitMask element : enumSet) {
			// This checks that the value uses only bits inside the mask. It runs only when
			// assertions are enabled. An empty set gives 0.
			assert (element.getMask() & element.getValue()) == element.getValue() : "Wrong definition of BitMask";
			result |= element.getValue();
		}
		return result;
	}

	/**
	 * Convert int to a byte array.
	 * The indices array indicates how each byte of int is mapped to the byte[] index.
	 * For example, {@link #INT_BIG_ENDIAN} gives the big endian network byte order (the highest byte of int is byte [0]).
	 * The bytes are written into the given buffer.
	 *
	 * @param value An int value to be converted to a byte array
	 * @param buffer An existing buffer is reused. The size needs to be enough
	 * @param start Starting position of buffer to be assigned. The previous part is not changed
	 * @param indices Conversion
	 * @return The given buffer
	 * @throws NullPointerException if indices is null
	 * @throws ArrayIndexOutOfBoundsException If indices contains an index outside the buffer
	 */
	public static byte[] fromInt(int value, final byte[] buffer, final int start, final int[] indices) {
		// Walks the indices from last to first, taking the lowest byte of value each time. With
		// INT_BIG_ENDIAN and 0x12345678, buffer[start + 3] gets 0x78 and buffer[start] gets 0x12.
		for (int i = indices.length - 1; i >= 0; --i) {
			buffer[start + indices[i]] = (byte) value;
			// An arithmetic shift is harmless here, because only the low 8 bits are taken on each
			// step.
			value >>= 8;
		}
		return buffer;
	}

	/**
	 * Convert int to byte array.
	 * The indices array indicates how each byte of int is mapped to the byte [] index.
	 * For example, {@link #INT_BIG_ENDIAN} gives the big endian network byte order (the highest byte of int is byte [0]).
	 * A new byte [] is generated and returned.
	 *
	 * @param value The int value to convert to the byte array
	 * @param indices Conversion
	 * @return Converted byte array
	 * @throws NullPointerException if indices is null
	 * @throws ArrayIndexOutOfBoundsException If indices contains an index outside the new array
	 */
	public static byte[] fromInt(final int value, final int[] indices) {
		// The new array has exactly indices.length bytes, so every index must be below that
		// length.
		return fromInt(value, new byte[indices.length], 0, indices);
	}

	/**
	 * Convert long to byte array.
	 * See fromInt for details
	 *
	 * @param value The long value to convert to the byte array
	 * @param buffer An existing buffer is reused. The size needs to be enough
	 * @param position Starting position of buffer to be assigned. The previous part is not changed
	 * @param indices Conversion
	 * @return The given buffer
	 */
	public static byte[] fromLong(long value, final byte[] buffer, final int position, final int[] indices) {
		// Same byte placement as fromInt, over up to 8 bytes of the long.
		for (int i = indices.length - 1; i >= 0; --i) {
			buffer[position + indices[i]] = (byte) value;
			value >>= 8;
		}
		return buffer;
	}

	/**
	 * Convert short[] buffer to char[] buffer
	 *
	 * @param shorts The short buffer
	 * @param buffer The char buffer that is filled; only as many elements as both buffers hold are converted
	 * @return Char buffer
	 */
	public static char[] shortsToChars(final short[] shorts, final char[] buffer) {
		// The loop stops at the shorter array. Negative shorts become chars from 0x8000 upward, so
		// the 16 bits survive a round trip with charsToShorts.
		for (int i = 0; i < shorts.length && i < buffer.length; ++i) {
			buffer[i] = (char) shorts[i];
		}
		return buffer;
	}

	/**
	 * Convert the specified bit of an int to a boolean. Equivalent to checking that value &amp; (1 &lt;&lt; bit) is not zero.
	 *
	 * @param value Original int
	 * @param bit Bit position to be acquired
	 * @return Returns whether the designated bit of value is set
	 */
	public static boolean toBoolean(final int value, final int bit) {
		// The bit of the target is true, false if it is 0
		return (value & (1 << bit)) != 0;
	}

	/**
	 * Converting booleans to int bits, the first flag becoming the highest bit
	 *
	 * @param flags Sequence of true / false
	 * @return As described above
	 */
	public static int toInt(final boolean... flags) {
		int result = 0;
		for (final boolean flag : flags) {
			// Each flag shifts the earlier ones left. For example, (true, false, true) gives 0b101
			// = 5. No flags gives 0. Beyond 32 flags, the earliest ones are shifted out.
			result = (result << 1) | (flag ? 1 : 0);
		}
		return result;
	}

	/**
	 * Converts a byte array (a hardware byte array not a Java class representation) to an int.
	 * The indices array indicates how each byte of int is mapped to the byte[] index.
	 * For example, {@link #INT_BIG_ENDIAN} reads the big endian network byte order.
	 * (The highest byte of int is byte [0])
	 *
	 * @param buffer
	 *            The source array
	 * @param offset
	 *            The start offset of the array to interpret
	 * @param indices
	 *            conversion
	 * @return int value
	 * @throws NullPointerException
	 *             if indices is null
	 * @throws ArrayIndexOutOfBoundsException
	 *             If indices contains an index outside the buffer
	 */
	public static int toInt(final byte[] buffer, final int offset, final int[] indices) {
		int result = 0;
		for (final int i : indices) {
			// The & 0xff stops sign extension of negative bytes. The first index ends up most
			// significant. With INT_LITTLE_ENDIAN, the bytes 78 56 34 12 read as 0x12345678.
			result = (result << 8) | (buffer[offset + i] & 0xff);
		}
		return result;
	}

	/**
	 * Converts a byte array (a hardware byte array, not a Java class representation) to an int.
	 * The indices array indicates how each byte of int is mapped to the byte[] index.
	 * For example, {@link #INT_BIG_ENDIAN} reads the big endian network byte order. (The highest byte of int is byte [0])
	 *
	 * @param buffer The source array
	 * @param indices Conversion
	 * @return int value
	 * @throws NullPointerException if indices is null
	 * @throws ArrayIndexOutOfBoundsException If indices contains an index outside the buffer
	 */
	public static int toInt(final byte[] buffer, final int[] indices) {
		return toInt(buffer, 0, indices);
	}

	/**
	 * Converts a byte array (a hardware byte array, not a Java class representation) into a long.
	 * See toInt for details.
	 *
	 * @param buffer The original array
	 * @param offset The start offset of the array where the interpretation begins
	 * @param indices Conversion
	 * @return long value
	 * @see #toInt(byte[], int, int[])
	 */
	public static long toLong(final byte[] buffer, final int offset, final int[] indices) {
		long result = 0;
		for (final int i : indices) {
			// The masked byte is non-negative, so widening it to long adds no sign bits. Up to 8
			// indices fit.
			result = (result << 8) | (buffer[offset + i] & 0xff);
		}
		return result;
	}

	/**
	 * Converts a byte array (a hardware byte array, not a Java class representation) into a short.
	 * See toInt for details
	 *
	 * @param buffer
	 *            The source array
	 * @param offset
	 *            The start offset of the array to interpret
	 * @param indices
	 *            conversion
	 * @return short value
	 * @see #toInt(byte[], int, int[])
	 */
	public static short toShort(final byte[] buffer, final int offset, final int[] indices) {
		short result = 0;
		for (final int i : indices) {
			// The cast on each step keeps only the low 16 bits. With more than 2 indices, only the
			// last two bytes remain.
			result = (short) ((result << 8) | (buffer[offset + i] & 0xff));
		}
		return result;
	}

	/**
	 * Collects the indices of all set bits of the bytes; bit j of byte i has the index i * 8 + j.
	 *
	 * @param bits byte values
	 * @return short, a set of bit indexes
	 */
	public static ShortSet toShortSet(final byte... bits) {
		final ShortSet bitSet = new ShortSet();
		for (int i = 0; i < bits.length; ++i) {
			// The & 0xff makes bit 7 of a negative byte test like any other bit.
			final int bit = bits[i] & 0xff;
			for (int j = 0; j < 8; ++j) {
				if ((bit & (1 << j)) != 0) {
					// (i << 3) | j equals i * 8 + j, because j < 8. For example, the bytes {0x01,
					// 0x80} give the indices 0 and 15.
					bitSet.add((short) ((i << 3) | j));
				}
			}
		}
		return bitSet;
	}
}

package com.garrolor.dt.commons.math;

import com.garrolor.dt.commons.lang.ArrayUtils;
import com.garrolor.dt.commons.lang.ObjectFactory;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Arrays;

/**
 * Static conversions between primitive numbers and byte arrays; the private constructor prevents
 * instances.
 */
public final class Converter {
    private Converter () {

    }

    /**
     * Converts a byte into a byte array.
     *
     * @param value
     *            The byte.
     * @return a byte array.
     */
    public static byte[] byteToByteArray (final byte value) {
        return new byte[] { value };
    }

    /**
     * Converts a byte array into a byte value
     *
     * @param byteArray
     *            Byte array with length of 1.
     * @return Byte value.
     * @throws NullPointerException
     *             If the byte array is null.
     * @throws IllegalArgumentException
     *             If the length of the byte array is not 1.
     */
    public static byte byteFromByteArray (final byte[] byteArray) throws NullPointerException, IllegalArgumentException {

        // A range from 1 to 1 accepts exactly one element.
        validateByteArrayLength(byteArray, 1);

        return byteArray[0];
    }

    /**
     * Converts a byte array into a long value.
     *
     * @param byteArray
     *            Byte-array or int-value
     * @param bigEndian
     *            <code>true</code> if big endian, <code>false</code> if low
     *            endian.
     * @return The resulting long value
     * @throws NullPointerException
     *             If the byte array is null.
     * @throws IllegalArgumentException
     *             If the length of the byte array is not in range of [1, 8].
     */
    public static Long fromByteArray (final byte[] byteArray, final boolean bigEndian)
            throws NullPointerException, IllegalArgumentException {
        return fromByteArray(byteArray, bigEndian, false);
    }

    /**
     * Converts a byte array into a long value.
     *
     * @param byteArray
     *            Byte-array or int-value
     * @param bigEndian
     *            <code>true</code> if big endian, <code>false</code> if low
     *            endian.
     * @param signed
     *            <code>true</code> if negative values shall be considered,
     *            <code>false</code> if only positive values are expected.
     * @return The resulting long value
     * @throws NullPointerException
     *             If the byte array is null.
     * @throws IllegalArgumentException
     *             If the length of the byte array is not in range of [1, 8].
     */
    public static Long fromByteArray (final byte[] byteArray, final boolean bigEndian, final boolean signed)
            throws NullPointerException, IllegalArgumentException {
        Verify.notNull("byteArray", byteArray);
        // The upper bound is 8 because any further byte would shift earlier ones out of the 64-bit
        // result.
        Verify.range("byteArray.length", 1, 8, byteArray.length, IllegalArgumentException.class);

        long retval = 0l;

        for (int i = 0; i < byteArray.length; i++) {
            int index = i;

            if (bigEndian) {
                // With bigEndian true the loop starts at the last element. Each earlier result is
                // shifted up, so that last element ends up as the most significant byte. {0x01,
                // 0x02} gives 0x0201 = 513 with true and 0x0102 = 258 with false. This matches
                // toByteArray, which writes the lowest byte to index 0 when bigEndian is true, so
                // the two round-trip when given the same flag.
                index = byteArray.length - 1 - i;
            }

            if (signed) {
                retval = retval << 8 | (i == 0 ? byteArray[index] : byteArray[index] & 0xff);
            } else {
                // This groups as (retval << 8) | (byte & 0xff). The mask keeps each byte in 0 to
                // 255, so 0xFF adds 255 instead of sign-extending and setting every upper bit. A
                // full 8-byte array whose most significant byte is 0x80 or more still yields a
                // negative long.
                retval = retval << 8 | byteArray[index] & 0xff;
            }

        }

        return retval;
    }

    /**
     * Converts a byte array into a int value.
     *
     * @param byteArray
     *            Byte-array with up to 4 byte elements
     * @param bigEndian
     *            <code>true</code> if big endian, <code>false</code> if low
     *            endian.
     * @return The resulting int value
     * @throws NullPointerException
     *             If the byte array is null.
     * @throws IllegalArgumentException
     *             If the length of the byte array is not in range of [1, 4].
     */
    public static int intFromByteArray (final byte[] byteArray, final boolean bigEndian)
            throws NullPointerException, IllegalArgumentException {

        validateByteArrayLength(byteArray, 4);

        // The bytes are read unsigned and then narrowed, so only a 4-byte input can come out
        // negative. All bytes 0xFF read as 4294967295, which intValue turns into -1, while a
        // single 0xFF byte stays 255.
        return fromByteArray(byteArray, bigEndian).intValue();
    }

    /**
     * Converts a integer into a byte array.
     *
     * @param value
     *            The integer.
     * @param isBigEndian
     *            Flag if the integer should be in big-endian format (otherwise
     *            small endian).
     * @return a byte array.
     */
    public static byte[] intToByteArray (final int value, final boolean isBigEndian) {
        return toByteArray(value, 4, isBigEndian);
    }

    /**
     * Converts a byte array into a long value.
     *
     * @param byteArray
     *            Byte-array with up to 8 byte elements
     * @param bigEndian
     *            <code>true</code> if big endian, <code>false</code> if low
     *            endian.
     * @return The resulting long value
     * @throws NullPointerException
     *             If the byte array is null.
     * @throws IllegalArgumentException
     *             If the length of the byte array is not in range of [1, 8].
     */
    public static long longFromByteArray (final byte[] byteArray, final boolean bigEndian)
            throws NullPointerException, IllegalArgumentException {

        validateByteArrayLength(byteArray, 8);

        // The Long result is unboxed here; the length check has already rejected a null array.
        return fromByteArray(byteArray, bigEndian);
    }

    /**
     * Converts a long into a byte array.
     *
     * @param value
     *            The long.
     * @param isBigEndian
     *            Flag if the long should be in big-endian format (otherwise
     *            small endian).
     * @return a byte array.
     */
    public static byte[] longToByteArray (final long value, final boolean isBigEndian) {
        return toByteArray(value, 8, isBigEndian);
    }

    /**
     * Converts a byte array into a short value.
     *
     * @param byteArray
     *            Byte-array with up to 2 byte elements
     * @param bigEndian
     *            <code>true</code> if big endian, <code>false</code> if low
     *            endian.
     * @return The resulting short value
     * @throws NullPointerException
     *             If the byte array is null.
     * @throws IllegalArgumentException
     *             If the length of the byte array is not in range of [1, 2].
     */
    public static short shortFromByteArray (final byte[] byteArray, final boolean bigEndian)
            throws NullPointerException, IllegalArgumentException {

        validateByteArrayLength(byteArray, 2);

        // This narrows the same way as intFromByteArray. {0xFF, 0xFF} reads as 65535 and
        // shortValue turns it into -1, while a single 0xFF byte stays 255.
        return fromByteArray(byteArray, bigEndian).shortValue();
    }

    /**
     * Converts a short into a byte array.
     *
     * @param value
     *            The short.
     * @param isBigEndian
     *            Flag if the short should be in big-endian format (otherwise
     *            small endian).
     * @return a byte array.
     */
    public static byte[] shortToByteArray (final short value, final boolean isBigEndian) {
        return toByteArray(value, 2, isBigEndian);
    }

    /**
     * Converts an array of bytes (or values which can be converted to
     * byte-arrays) into one byte array.
     *
     * @param bigEndian
     *            <code>true</code> if big endian, <code>false</code> if little
     *            endian.
     * @param numbers
     *            Values which should be added into the byte array.
     * @return a byte-array containing the bytes of all values in order.
     */
    public static byte[] toByteArray (final boolean bigEndian, final ByteArrayConvertable... numbers) {

        // First create an byte array for each number
        final byte[][] byteArrays = new byte[numbers.length][];
        // Every element is converted before any length is known. A null element throws
        // NullPointerException here, and no numbers at all yields an empty array.
        for (int i = 0; i < numbers.length; i++) {
            byteArrays[i] = numbers[i].toByteArray(bigEndian);
        }

        // Create the final array
        int length = 0;
        for (final byte[] byteArray : byteArrays) {
            length += byteArray.length;
        }
        final byte[] finalByteArray = new byte[length];

        // Copy all byte arrays into one array
        int startAddr = 0;
        // Arrays are copied in argument order, each at the running offset, so the result is the
        // concatenation of the per-number arrays.
        for (final byte[] byteArray : byteArrays) {
            System.arraycopy(byteArray, 0, finalByteArray, startAddr, byteArray.length);
            startAddr += byteArray.length;
        }

        return finalByteArray;
    }

    /**
     * Converts a integer into a byte array of a given size.
     *
     * @param number
     *            The number.
     * @param dataSizeInBytes
     *            The length of the resulting byte array.
     * @param bigEndian
     *            Flag if the number should be set in big endian format:
     *            (otherwise little endian). big or little endian.
     * @return a byte array.
     */
    public static byte[] toByteArray (final Number number, final int dataSizeInBytes, final boolean bigEndian) {

        final byte[] byteArray = new byte[dataSizeInBytes];

        // longValue drops any fraction of a Double or Float argument before the bytes are taken.
        long tmp = number.longValue();
        for (int i = 0; i < dataSizeInBytes; i++) {
            int index;
            if (bigEndian) {
                // With bigEndian true the lowest byte goes to index 0 and higher bytes follow.
                // 0x1234 with size 2 gives {0x34, 0x12}, and with false it gives {0x12, 0x34}.
                // fromByteArray reads these back when given the same flag.
                index = i;
            } else {
                index = dataSizeInBytes - i - 1;
            }
            byteArray[index] = (byte)tmp;
            // The arithmetic shift copies the sign bit. Sizes above 8 therefore pad with 0xFF for
            // negative values and with 0x00 otherwise. Sizes below the value's width drop the high
            // bytes without notice. A size of 0 returns an empty array, and a negative size fails
            // at the allocation.
            tmp >>= 8;
        }

        return byteArray;
    }

    /**
     * Parses a byte array from an hex string. Supports spaces between the byte
     * values.
     *
     * @param hexString
     *            The input string which holds the information.
     * @return byte array.
     * @throws NumberFormatException
     *             if hexString is not a valid number.
     */
    @Deprecated
    public static byte[] toByteArrayFromHexString (final String hexString) throws NumberFormatException {
        // The hex string methods below only pass their arguments on to StringHelper.
        return StringHelper.toByteArrayFromHexString(hexString);
    }

    /**
     * Parses a byte array from an hex string. Supports spaces between the byte
     * values.
     *
     * @param hexString
     *            The input string which holds the information.
     * @param prefix
     *            a numeral and suffix in string format. This optional
     *            parameters can be used to define what should appear before the
     *            numeral or after.
     *            <p>
     *            An example can be a hex string: <i>0xF 0xA 0.26</i> <br />
     *            prefix = "0x" suffix = "" splitter = " "
     * @param suffix
     *            may be blank or - in the case of hex string - ":". This
     *            optional parameters can be used to let the algorithm know how
     *            numerals are embedded into the string, so that it can extract
     *            them. <b>DO NOT ADD TAGS (like html-like tags), WHICH REQUIRES
     *            "#" </b>: #name# <--> name This couldn't be parsed
     * @param splitter
     *            separates the single values. an typical case: <i>1, 2, 3, 5, 7,
     *            11, 13</i>. "," is the splitter
     * @return byte array.
     * @throws NumberFormatException
     *             if hexString is not a valid number.
     */
    @Deprecated
    public static byte[] toByteArrayFromHexString (final String hexString, final String prefix, final String suffix,
            final String splitter) throws NumberFormatException {
        return StringHelper.toByteArrayFromHexString(hexString, prefix, suffix, splitter);
    }

    /**
     * Converts an array of bytes into a single line hex string. Lets all
     * parameters from default.
     *
     * @param values
     *            to convert into a human readable string.
     * @return the hex string.
     */
    @Deprecated
    public static String toHexString (final byte... values) {
        return StringHelper.toHexString(values);
    }

    /**
     * Converts an array of bytes into a single line hex string. Lets all
     * parameters from default.
     *
     * @param values
     *            to convert into a human readable string.
     * @param bytesPerLine
     *            Number of bytes in one line! the methods adds multiple lines
     *            if more than bytesPerLine are contained in <b>values</b>;
     *            <code>null</code> or less than 1 prints all bytes in one line.
     * @return the hex string.
     */
    @Deprecated
    public static String toHexString (final Integer bytesPerLine, final byte... values) {
        return StringHelper.toHexString(bytesPerLine, values);
    }

    /**
     * Converts an array of bytes into a single line hex string. Lets all
     * parameters from default.
     *
     * @param values
     *            to convert into a human readable string.
     * @param bytesPerLine
     *            Number of bytes in one line! the methods adds multiple lines
     *            if more than bytesPerLine are contained in <b>values</b>;
     *            <code>null</code> or less than 1 prints all bytes in one line.
     * @param prefix
     *            value for each byte.
     * @param suffix
     *            value for each byte.
     * @return the hex string.
     */
    @Deprecated
    public static String toHexString (final Integer bytesPerLine, final String prefix, final String suffix,
            final byte... values) {
        return StringHelper.toHexString(bytesPerLine, prefix, suffix, values);
    }

    /**
     * Converts an array of bytes into a single line hex string. Lets all
     * parameters from default.
     *
     * @param values
     *            to convert into a human readable string.
     * @param bytesPerLine
     *            Number of bytes in one line! the methods adds multiple lines
     *            if more than bytesPerLine are contained in <b>values</b>;
     *            <code>null</code> or less than 1 prints all bytes in one line.
     * @param prefix
     *            value for each byte.
     * @param suffix
     *            value for each byte.
     * @param linePrefix
     *            A line will start with this string.
     * @param lineEnding
     *            A line will end with this string.
     * @param hexStringToUpperCase
     *            Flag if the hex values should be in upper case.
     * @return the hex string.
     */
    @Deprecated
    public static String toHexString (final Integer bytesPerLine, final String prefix, final String suffix,
            final String linePrefix, final String lineEnding, final boolean hexStringToUpperCase, final byte... values) {
        return StringHelper.toHexString(bytesPerLine, prefix, suffix, linePrefix, lineEnding, hexStringToUpperCase,
                values);
    }

    /**
     * Creates an array of number data types out of multiple bytes.
     *
     * @param byteArray
     *            The input byte array.
     * @param numberClass
     *            The target number class.
     * @param dataSizeInBytes
     *            The size of one number.
     * @param bigEndian
     *            Flag if the numbers should be in big-endian format (otherwise
     *            small endian).
     * @return An array with the number values.
     */
    public static <NUMBER extends AbstractNumberDataType> NUMBER[] toNumberDataTypeArray (final byte[] byteArray,
            final Class<NUMBER> numberClass, final int dataSizeInBytes, final boolean bigEndian) {

        // check bounds
        assert byteArray.length % dataSizeInBytes == 0
                : "Unexpected byteArrayLength -> Have to implement a method that fills the last byte array!";

        // The count rounds up, so a trailing partial chunk still gets an element. The assert above
        // only checks the length when assertions are enabled.
        final int count = (int)Math.ceil(byteArray.length / (double)dataSizeInBytes);
        final NUMBER[] numbers = ArrayUtils.createGenericArray(numberClass, count);

        for (int i = 0; i < count; i++) {

            numbers[i] = ObjectFactory.createObject(numberClass,
                    ArrayUtils.subArray(byteArray, dataSizeInBytes * i, dataSizeInBytes), bigEndian);
        }

        return numbers;
    }

    /**
     * Splits the bytes into 2-byte Words in input order, each decoded with the same endianness
     * flag.
     */
    public static Word[] toWordArray (final byte[] byteArray, final boolean isBigEndian) {
        final int dataSizeInBytes = 2;

        // check bounds
        assert byteArray.length % dataSizeInBytes == 0
                : "Unexpected byteArrayLength -> Have to implement a method that fills the last byte array!";

        final int count = (int)Math.ceil(byteArray.length / (double)dataSizeInBytes);
        final Word[] numbers = new Word[count];

        for (int i = 0; i < count; i++) {

            numbers[i] = new Word(
                    Arrays.copyOfRange(byteArray, dataSizeInBytes * i, dataSizeInBytes * i + dataSizeInBytes),
                    isBigEndian);
        }

        return numbers;
    }

    /**
     * This is the shared length check for the fixed-width readers. It rejects null and any length
     * outside 1 to expectedLength, so shorter arrays are accepted and read as smaller values.
     */
    private static void validateByteArrayLength (final byte[] byteArray, final int expectedLength)
            throws NullPointerException, IllegalArgumentException {
        Verify.notNull("byteArray", byteArray);
        Verify.range("byteArray.length", 1, expectedLength, byteArray.length, IllegalArgumentException.class);
    }
}

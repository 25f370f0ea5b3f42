/*
 * Declares the primitive reads of an archive format and derives composite reads from them as
 * default methods. Booleans come from an integer or a byte, dates from eight words, fixed-point
 * doubles from a word and unsigned values from a signed byte. Each call consumes data from the
 * implementation's current position, so callers must read fields in the order they were written.
 */
package com.garrolor.dt.commons.carchive;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Archive Reading functionality
 *
 */
public interface ArchiveReader {

  /**
   * Read a boolean value stored in four 8-bit integers.
   *
   * @return the boolean value
   * @throws ExtractException
   *           in case no valid byte was found
   */
  public default boolean readBooleanFourByte() throws ExtractException {
    final boolean retVal;

    // Only an exact value of 1 counts as true; 0, 2 or -1 all give false.
    final int x = readInteger();
    if (x == 1) {
      retVal = true;
    } else {
      retVal = false;
    }

    return retVal;
  }

  /**
   * Reads boolean value in one byte, see {@link #readBooleanFourByte()}.
   *
   * @return the boolean value
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public default boolean readBooleanOneByte() throws ExtractException {
    // Only a byte equal to 1 yields true; every other value, including 0xFF, yields false.
    final boolean retVal;

    // read byte data
    final byte b = readByte();

    // check if read byte data equals true
    if (b == 1) {
      retVal = true;
    } else {
      retVal = false;
    }

    return retVal;
  }

  /**
   * Read one byte.
   *
   * @return the byte value.
   * @throws ExtractException
   *           in case no valid byte was found
   */
  public byte readByte() throws ExtractException;

  /**
   * Read a date, note that accuracy is to the nearest millisecond, the day-of-the-week value is read but ignored.
   *
   * @return Date data version
   * @throws ExtractException
   *           in case no valid date was found
   */
  public default Date readDate() throws ExtractException {
    // Reads eight words in the order year, month, day of week, day, hour, minute, second,
    // millisecond. The day of week is consumed only to keep the position aligned.
    final int year = readWord();
    final int month = readWord();
    @SuppressWarnings("unused")
    final int dayOfWeek = readWord();
    final int day = readWord();
    final int hour = readWord();
    final int minute = readWord();
    final int second = readWord();
    final int milliSeconds = readWord();

    // The calendar starts at the current time in the default time zone, and set replaces the date
    // and time fields, so the result is interpreted in that zone.
    final Calendar cal = new GregorianCalendar();
    // subtract 1 from month, because Gregorian calendar starts with 0
    cal.set(year, month - 1, day, hour, minute, second);
    // Without this line the milliseconds of the current time would remain in the result, since the
    // set call above leaves that field untouched.
    cal.set(Calendar.MILLISECOND, milliSeconds);

    return cal.getTime();
  }

  /**
   * Read a double.
   *
   * @return the next double
   * @throws ExtractException
   *           in case no valid double was found
   */
  public double readDouble() throws ExtractException;

  /**
   * Read a float.
   *
   * @return the next float
   * @throws ExtractException
   *           in case no valid float was found
   */
  public float readFloat() throws ExtractException;

  /**
   * Reads an Integer value.
   *
   * @return the next Integer
   * @throws ExtractException
   *           in case no valid Integer was found
   */
  public int readInteger() throws ExtractException;

  /**
   * Reads a shortened double, which is stored as a Word in units of 1/64.
   *
   * @return the next double
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public default double readShortenedDouble() throws ExtractException {
    final int x = readWord();
    // Fixed point with six fractional bits: a word of 96 gives 96 / 64 = 1.5.
    return x / Math.pow(2, 6);
  }

  /**
   * Reads a string value.
   *
   * @return the string
   * @throws ExtractException
   *           in case no valid string was found
   *
   */
  public String readString() throws ExtractException;

  /**
   * Read 1 byte and interpret it as unsigned Int, which grants range from 0 to 255.
   *
   * @return the unsigned Int value.
   * @throws ExtractException
   *           in case no valid Int was found
   */
  public default int readUnsignedIntFromByte() throws ExtractException {
    // read byte
    int x = readByte();

    // if x < 0 then return 256 + x else return x
    return (x < 0) ? (256 + x) : x;
  }

  /**
   * Read an archive version.
   *
   * @return the next version
   * @throws ExtractException
   *           if no valid version was found
   */
  public int readVersion() throws ExtractException;

  /**
   * Read a Word.
   *
   * @return the next Word
   * @throws ExtractException
   *           in case no valid Word was found
   */
  public int readWord() throws ExtractException;

}

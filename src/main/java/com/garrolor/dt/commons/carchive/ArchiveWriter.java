/*
 * Declares the primitive writes of an archive and builds composite writes on them as default
 * methods, mirroring the reads of ArchiveReader. Booleans are written as an integer or one byte,
 * dates as eight words and fixed-point doubles as a word. Values are appended in call order, so a
 * reader must consume them in the same order.
 */
package com.garrolor.dt.commons.carchive;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Archive writing functionality
 *
 */
public interface ArchiveWriter {

  /**
   * @return complete archive as byte array
   */
  public byte[] toByteArray();

  /**
   * Writes a boolean in 4 byte values (IntegerValues).
   *
   * @param b
   *          Boolean value which should be stored over 4 byte values.
   */
  public default void writeBooleanFourByte(final boolean b) {
    final int byteValue;
    if (b) {
      byteValue = 1;
    } else {
      byteValue = 0;
    }
    // Writes 1 or 0 as a full integer, which ArchiveReader.readBooleanFourByte maps back with only
    // 1 meaning true.
    writeInteger(byteValue);
  }

  /**
   * Add a boolean to archive.
   *
   * @param b
   *          boolean to write
   */
  public default void writeBooleanOneByte(final boolean b) {
    final byte theByte;
    if (b) {
      theByte = 1;
    } else {
      theByte = 0;
    }
    // Appends a single byte of 1 or 0, the counterpart of readBooleanOneByte.
    writeByte(theByte);
  }

  /**
   * Append one or more bytes to archive.
   *
   * @param bytes
   *          single or more bytes to append.
   */
  public void writeByte(byte... bytes);

  /**
   * Add a date. Note that accuracy is to the nearest millisecond; the day of the week is written as given by {@link Calendar#DAY_OF_WEEK}.
   *
   * @param date
   *          a Date
   */
  public default void writeDate(final Date date) {
    final Calendar cal = new GregorianCalendar();
    cal.setTime(date);

    // Eight words in the same order ArchiveReader.readDate consumes them.
    writeWord(cal.get(Calendar.YEAR));
    // add +1 to month, because Gregorian calendar starts with 0
    writeWord(cal.get(Calendar.MONTH) + 1);

    // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7; readers skip this word.
    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

    // write dayOfWeek
    writeWord(dayOfWeek);
    writeWord(cal.get(Calendar.DATE));
    writeWord(cal.get(Calendar.HOUR_OF_DAY));
    writeWord(cal.get(Calendar.MINUTE));
    writeWord(cal.get(Calendar.SECOND));
    writeWord(cal.get(Calendar.MILLISECOND));
  }

  /**
   * Add a double to the archive.
   *
   * @param doubleValue
   *          double to add
   */
  public void writeDouble(double doubleValue);

  /**
   * Add a float to the archive.
   *
   * @param floatValue
   *          Float to write
   */
  public void writeFloat(float floatValue);

  /**
   * Add an integer to archive.
   *
   * @param intValue
   *          an integer
   */
  public void writeInteger(int intValue);

  /**
   * Write an Int to one unsigned byte. Unsigned means in this case, that values range from 0 to 255.
   *
   * @param intToWrite
   *          Int value to write to archive; only the lowest 8 bits are kept.
   */
  public default void writeIntToUnsignedByte(final int intToWrite) {
    // The cast keeps the low eight bits: 255 is written as 0xFF and 300 as 300 - 256 = 44.
    writeByte((byte) intToWrite);
  }

  /**
   * Write shortened double, which is stored as a Word in units of 1/64 (rounded).
   *
   * @param doubleValue
   *          double value which should be stored as shortened double.
   */
  public default void writeShortenedDouble(final double doubleValue) {
    // Rounded to the nearest 1/64: 1.51 * 64 = 96.64 becomes 97.
    writeWord((int) Math.round(doubleValue * Math.pow(2, 6)));
  }

  /**
   * Add a string to archive.
   *
   * @param string
   *          a string
   */
  public void writeString(String string);

  /**
   * Write the version String to the archive.
   *
   * @param version
   *          Version to write, e.g. 6001
   */
  public void writeVersion(int version);

  /**
   * Write a value in Words (16 bit).
   *
   * @param wordValue
   *          Word to write to archive.
   */
  public void writeWord(int wordValue);

}

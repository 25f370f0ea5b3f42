/*
 * Builds an archive in memory by appending bytes to a growable list, in the layout CArchiveReader
 * decodes: little-endian words, length-prefixed UTF-8 strings, flag bytes, dates as eight words
 * and version strings. Every write appends at the end, so the order of calls defines the file
 * layout. toByteArray and toWordArray copy the current contents and can be called at any point
 * without affecting later writes.
 */
package com.garrolor.dt.commons.carchive;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.verifier.Verify;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Writing functionality compatible with CArchive.
 *
 *
 */
public class CArchiveWriter implements CArchiveAdapter {

  /** Byte list of archive */
  private List<Byte> archiveList;

  /** {@inheritDoc} */
  @Override
  public final int size() {
    return getArchiveList().size();
  }

  /** {@inheritDoc} */
  @Override
  public final byte[] toByteArray() {
    // Copies byte by byte out of the boxed list, so the cost is linear in the archive size.
    final byte[] archive = new byte[size()];

    for (int i = 0; i < size(); i++) {
      archive[i] = getByte(i);
    }

    return archive;
  }

  /**
   * Converts byte array to special Word array type
   *
   * @param bigEndian
   *          true if data was written in bigEndian - false in case it was written in littleEndian
   * @return word array representation of written archive
   */
  public final Word[] toWordArray(final boolean bigEndian) {
    final byte[] byteArray;

    // check if size is even - Words include 2 bytes!
    final int size = size() + (size() % 2);

    // An odd size is padded with one trailing zero byte so every Word gets two bytes: 5 bytes
    // become 6, giving 3 words.
    if (size == size()) {
      byteArray = toByteArray();
    } else {
      assert size == size() + 1;

      byteArray = new byte[size];
      System.arraycopy(toByteArray(), 0, byteArray, 0, size());
    }

    // finally: create Word Array
    return Converter.toNumberDataTypeArray(byteArray, Word.class, 2, bigEndian);
  }

  /**
   * Writes a boolean in 4 byte values (IntegerValues).
   *
   * @param b
   *          Boolean value which should be stored over 4 byte values.
   */
  public final void writeBooleanFourByte(final boolean b) {
    // A flag byte followed by three zero bytes, the layout CArchiveReader.readBooleanFourByte
    // expects.
    writeBooleanOneByte(b);

    final int byteValue = 0;
    for (int i = 0; i < 3; i++) {
      writeIntToUnsignedByte(byteValue);
    }
  }

  /**
   * Add a boolean to archive.
   *
   * @param b
   *          boolean to write
   */
  public final void writeBooleanOneByte(final boolean b) {
    final int byteValue;
    if (b) {
      byteValue = 1;
    } else {
      byteValue = 0;
    }
    // Appends one byte of 1 or 0.
    writeIntToUnsignedByte(byteValue);
  }

  /**
   * Append one or more bytes to archive.
   *
   * @param byteValue
   *          single or more bytes to append.
   */
  public final void writeByte(final byte... byteValue) {
    for (byte b : byteValue) {
      // Each byte is boxed into the list; an empty call appends nothing.
      getArchiveList().add(b);
    }
  }

  /**
   * Add a date. Note that accuracy is to the nearest millisecond; the day of the week is written as given by {@link Calendar#DAY_OF_WEEK}.
   *
   * @param date
   *          a Date
   */
  public final void writeDate(final Date date) {
    final Calendar cal = new GregorianCalendar();
    cal.setTime(date);

    // Eight words, sixteen bytes, in the order CArchiveReader.readDate reads them.
    writeWord(new Word(cal.get(Calendar.YEAR)));
    // add +1 to month, because Gregorian calendar starts with 0
    writeWord(new Word(cal.get(Calendar.MONTH) + 1));

    // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7; the reader consumes this word without
    // using it.
    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

    // write dayOfWeek
    writeWord(new Word(dayOfWeek));
    writeWord(new Word(cal.get(Calendar.DATE)));
    writeWord(new Word(cal.get(Calendar.HOUR_OF_DAY)));
    writeWord(new Word(cal.get(Calendar.MINUTE)));
    writeWord(new Word(cal.get(Calendar.SECOND)));
    writeWord(new Word(cal.get(Calendar.MILLISECOND)));
  }

  /**
   * Add a double to the archive.
   *
   * @param doubleValue
   *          double to add
   */
  public final void writeDouble(final double doubleValue) {
    // Eight bytes from the IEEE 754 bit pattern, with the same true argument that readDouble
    // passes to Converter.
    writeByte(Converter.longToByteArray(Double.doubleToLongBits(doubleValue), true));
  }

  /**
   * Add a float to the archive.
   *
   * @param floatValue
   *          Float to write
   */
  public final void writeFloat(final float floatValue) {
    int bitRepresentation = Float.floatToIntBits(floatValue);
    // The float's bit pattern is written as an integer, the form readFloat reinterprets with
    // Float.intBitsToFloat.
    writeInteger(bitRepresentation);
  }

  /**
   * Add an integer to archive.
   *
   * @param intValue
   *          an integer
   */
  public final void writeInteger(final int intValue) {
    writeByte(Converter.intToByteArray(intValue, true));
  }

  /**
   * Write an Int to one unsigned byte. Unsigned means in this case, that values range from 0 to 255.
   *
   * @param intValue
   *          Int value to write to archive.
   */
  public final void writeIntToUnsignedByte(final int intValue) {
    writeByte(Converter.byteFromByteArray(Converter.toByteArray(intValue, 1, true)));
  }

  /**
   * Add a long to archive, stored in 4 bytes.
   *
   * @param longValue
   *          a long
   */
  public final void writeLong(final long longValue) {
    // Integer.SIZE / Byte.SIZE is 32 / 8 = 4 bytes, the width readLong consumes.
    final byte[] byteArray = Converter.toByteArray(longValue, (Integer.SIZE / Byte.SIZE), true);
    for (byte b : byteArray) {
      writeByte(b);
    }
  }

  /**
   * Write shortened double, which is stored as a Word in units of 1/64 (truncated).
   *
   * @param doubleValue
   *          double value which should be stored as shortened double.
   */
  public final void writeShortenedDouble(final double doubleValue) {
    // Truncated toward zero: 1.51 * 64 = 96.64 becomes 96, where the ArchiveWriter default rounds
    // to 97.
    writeWord(new Word((int) (doubleValue * Math.pow(2, 6))));
  }

  /**
   * Add a string to archive.
   *
   * @param string
   *          a string
   */
  public final void writeString(final String string) {
    final byte[] byteData = string.getBytes(StandardCharsets.UTF_8);
    // A length of 255 or more is written as the marker 0xff followed by a word, as readString() reads it.
    if (byteData.length < 0xff) {
      // Example: abc becomes the bytes 03 61 62 63.
      writeIntToUnsignedByte(byteData.length);
    } else {
      writeIntToUnsignedByte(0xff);
      // Example: a 300-byte string is written as FF, then the word 300 as 2C 01, then its bytes.
      writeWord(byteData.length);
    }
    writeByte(byteData);
  }

  /**
   * Write the version String to the archive.
   *
   * @param version
   *          Version to write, e.g. 6001
   */
  public final void writeVersion(final int version) {
    // 6001 gives the string VERSION 6001, the form readVersion parses.
    final String versionString = new StringBuilder("VERSION ").append(version).toString();
    writeString(versionString);
  }

  /**
   * Write a value in Words (16 bit).
   *
   * @param wordValue
   *          Word to write to archive.
   */
  public final void writeWord(final int wordValue) {
    // Passes the int straight to Word without the range check of the long overload.
    writeWord(new Word(wordValue));
  }

  /**
   * Write a value in Words (16 bit).
   *
   * @param wordValue
   *          Word to write to archive.
   * @throws IllegalArgumentException
   *           in case long isn't in a valid word range (0xffff)
   */
  public final void writeWord(final long wordValue) throws IllegalArgumentException {
    // Values outside the range from 0 up to the 16-bit maximum reported by DTMath are rejected
    // before anything is appended.
    Verify.range("wordValue", 0L, DTMath.maxValueForBitDepth(Short.SIZE), wordValue, IllegalArgumentException.class);

    writeWord(new Word((int) wordValue));
  }

  /**
   * Write a value in Words (16 bit).
   *
   * @param word
   *          Word to write to archive. Note, the low byte is written first, followed by the high byte.
   */
  public final void writeWord(final Word word) {
    // Low byte first, matching readShort in CArchiveReader.
    writeByte(word.getLowByte());
    writeByte(word.getHighByte());
  }

  /**
   * For more details see {@link #archiveList}.
   *
   * @return {@link #archiveList}
   */
  private List<Byte> getArchiveList() {
    // Created lazily on first access; all size and write methods go through this getter.
    if (this.archiveList == null) {
      this.archiveList = new ArrayList<>();
    }
    return this.archiveList;
  }

  /**
   * Reads byte at specified index
   *
   * @param index
   *          index of byte to read
   * @return byte at specified index
   */
  private byte getByte(final int index) {
    return getArchiveList().get(index);
  }

}

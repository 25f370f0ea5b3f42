/*
 * Decodes a byte array sequentially with a single cursor. It offers fixed-size primitives,
 * little-endian 16-bit words, length-prefixed UTF-8 strings, version strings and tagged objects
 * whose classes are loaded by name. Every read advances the shared index and fails with
 * ExtractException when it would pass the end, so callers must read in the exact order the data
 * was written. readObject instantiates a class from the configured package, registers it for later
 * tag references and lets the object read its own fields through this reader; readObjectArray
 * repeats that for a counted list.
 */
package com.garrolor.dt.commons.carchive;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Reading functionality compatible with CArchive.
 *
 *
 */
public class CArchiveReader implements CArchiveAdapter {

  /** MFC Class tag for new class */
  private static final int BIG_CLASS_TAG = 0x80000000;

  /** MFC Object tag for very big (> 32768) tag class ID */
  private static final int BIG_OBJECT_TAG = 0x7fff;

  /** MFC Class Tag */
  private static final int CLASS_TAG = 0x8000;

  /** MFC Class tag for new class */
  private static final int NEW_CLASS_TAG = 0xffff;

  /** Mask to cast unsigned values to integer */
  private static final int UNSIGNED_MASK_32_BIT = 0xffff;

  /** Archive to read */
  private byte[] archive;

  /** Index and information class for object instances to be serialized */
  private List<CArchiveSerializable> serializedObjects;

  /** Package which contains all serialized objects */
  private String serializedObjectsPackage;

  /** Direct access index */
  private int index = 0;

  /**
   * Constructor
   *
   * @param byteArray
   *          byte array archive
   */
  public CArchiveReader(final byte[] byteArray) {
    // Keeps a reference to the given array without copying, so later changes to it by the caller
    // are seen by reads.
    setArchive(byteArray);
  }

  /**
   * Read an archive version and verify it's value. If it's greater than a given maximal value an exception will be thrown.
   *
   * @param expectedValue
   *          maximal accepted version
   * @return the next version
   * @throws IllegalArgumentException
   *           if verification fails
   * @throws ExtractException
   *           in case of any problem occurs
   *
   */
  public final int readAndVerifyVersion(final int expectedValue) throws IllegalArgumentException, ExtractException {
    final int readVersion = readVersion();

    // Only an upper bound is enforced; older versions pass and are returned for the caller to
    // branch on.
    if (readVersion > expectedValue) {
      throw new IllegalArgumentException(new StringBuilder().append("Read version = ").append(readVersion).append(", but expected ").append(expectedValue).append(" maximal!").toString());
    }

    return readVersion;
  }

  /**
   * Read a boolean value stored in 4 byte values.
   *
   * @return the boolean value
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final boolean readBooleanFourByte() throws ExtractException {
    // The flag comes from the first byte alone, and the next three are consumed without checking,
    // so 01 FF FF FF reads as true.
    boolean retVal = readBooleanOneByte();
    readByte();
    readByte();
    readByte();

    return retVal;
  }

  /**
   * Read boolean value in one byte.
   *
   * @return the boolean value
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final boolean readBooleanOneByte() throws ExtractException {
    final boolean retVal;

    final byte b = readByte();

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
   *           in case of any problem occurred during Extraction
   */
  public final byte readByte() throws ExtractException {
    // At the end the cursor stays put and ExtractException is thrown; every multi-byte read
    // detects truncated data this way.
    if (this.index >= archive.length) {
      throw new ExtractException("Reached end of Data.");
    }

    final byte retByte = archive[this.index];
    this.index++;
    return retByte;
  }

  /**
   * Read a date, note that accuracy is to the nearest millisecond, the day-of-the-week value is read but ignored.
   *
   * @return Date data version
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final Date readDate() throws ExtractException {
    // Sixteen bytes in total, as eight words; all but the day of week are read unsigned.
    final int year = readUnsigned();
    final int month = readUnsigned();
    @SuppressWarnings("unused")
    final int dayOfWeek = readShort();
    final int day = readUnsigned();
    final int hour = readUnsigned();
    final int minute = readUnsigned();
    final int second = readUnsigned();
    final int milliseconds = readUnsigned();

    // The new calendar holds the current time, so the millisecond field is set separately below,
    // or it would keep the current milliseconds.
    final Calendar cal = new GregorianCalendar();
    // subtract 1 from month, because Gregorian calendar starts with 0
    cal.set(year, month - 1, day, hour, minute, second);
    cal.set(Calendar.MILLISECOND, milliseconds);

    return cal.getTime();
  }

  /**
   * Reads a double value.
   *
   * @return double data version
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final double readDouble() throws ExtractException {
    // Eight bytes are assembled by Converter and reinterpreted as IEEE 754 double bits.
    return Double.longBitsToDouble(Converter.longFromByteArray(readBytes(8), true));
  }

  /**
   * Reads 4 bytes of data in a row and interprets it as {@link Float}.
   *
   * @return float data version
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final float readFloat() throws ExtractException {
    final byte[] bytes = new byte[4];

    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = readByte();
    }

    // Four bytes are reinterpreted as float bits, using the same Converter call as readInteger.
    return Float.intBitsToFloat(Converter.intFromByteArray(bytes, true));
  }

  /**
   * Reads an Integer value.
   *
   * @return the next Integer read from 4 bytes
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   *
   */
  public final int readInteger() throws ExtractException {
    return Converter.intFromByteArray(readBytes(4), true);
  }

  /**
   * Read a long stored in 4 bytes.
   *
   * @return 4 bytes representing a long value.
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final long readLong() throws ExtractException {
    // Only four bytes are consumed, the width CArchiveWriter.writeLong writes.
    return Converter.longFromByteArray(readBytes(4), true);
  }

  /**
   * Read an object. A new class is loaded from {@link #serializedObjectsPackage}, a known class is taken from the already read objects.
   *
   * @return read Archive Serializable
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   *
   */
  public final CArchiveSerializable readObject() throws ExtractException {
    final CArchiveSerializable object;

    // A 16-bit tag decides the case: 0x7FFF escapes to a 32-bit tag, 0xFFFF introduces a new
    // class, and any other value refers to an earlier entry.
    final int wtag = readUnsigned();
    final int obtag;

    if (wtag == BIG_OBJECT_TAG) {
      obtag = readInteger();
    } else {
      // Moves the 0x8000 flag from bit 15 to bit 31 and keeps the remaining bits, so 0x8003
      // becomes 0x80000003.
      obtag = ((wtag & CLASS_TAG) << 16) | (wtag & ~CLASS_TAG);
    }

    if (wtag == NEW_CLASS_TAG) {
      // A new-class record carries a schema word, a name length word and the class name; the
      // schema is only logged.
      final int schema = readUnsigned();
      final int len = readUnsigned();
      final String nameString = readString(len);

      Class<?> classToLoad = null;
      try {
        // The system class loader resolves the name prefixed by serializedObjectsPackage, so that
        // package must be set before any new-class tag is read.
        final ClassLoader loader = ClassLoader.getSystemClassLoader();
        classToLoad = loader.loadClass(getSerializedObjectsPackage() + nameString);
      } catch (final ClassNotFoundException cnfE) {
        LogHelper.error(this, "Unknown serialized object: " + nameString);
        throw new ExtractException(cnfE.getMessage(), cnfE);
      }
      try {
        // The class needs an accessible no-argument constructor, and the cast throws
        // ClassCastException if it does not implement CArchiveSerializable.
        object = (CArchiveSerializable) classToLoad.newInstance();
      } catch (final InstantiationException e) {
        throw new ExtractException(e.getMessage(), e);
      } catch (final IllegalAccessException e) {
        throw new ExtractException(e.getMessage(), e);
      }

      // Slot 0 is filled with null when the list is created, so the first registered entry gets
      // index 1.
      if (this.serializedObjects == null) {
        this.serializedObjects = new ArrayList<>();
        this.serializedObjects.add(null);
      }
      this.serializedObjects.add(object);
      LogHelper.debug(this, "Unused: schema = " + schema);
    } else {
      // Clears bit 31, so obtag 0x80000003 selects index 3.
      final int classIndex = obtag & ~BIG_CLASS_TAG;
      try {
        // A fresh instance of the referenced entry's class is created; the earlier object itself
        // is not returned.
        object = this.serializedObjects.get(classIndex).getClass().newInstance();
      } catch (final InstantiationException e) {
        throw new ExtractException(e.getMessage(), e);
      } catch (final IllegalAccessException e) {
        throw new ExtractException(e.getMessage(), e);
      }
    }

    // Appends the object to the index list so later tags can refer to it by position.
    this.serializedObjects.add(object);

    // Registration happens before read, so objects nested inside this one receive later indices.
    object.read(this);

    return object;
  }

  /**
   * Read an object array.
   *
   * @return Object array
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final List<CArchiveSerializable> readObjectArray() throws ExtractException {
    // The count is a word; 0xFFFF escapes to a 32-bit count that follows.
    int elementCount = readUnsigned();
    if (elementCount == NEW_CLASS_TAG) {
      elementCount = readInteger();
    }

    // Only the 32-bit form can be negative.
    if (elementCount < 0) {
      throw new ExtractException("Invalid element count: " + elementCount);
    }

    // The initial capacity is capped by the bytes left, so a huge stored count does not
    // preallocate beyond what the data could hold. The loop still fails via ExtractException once
    // data runs out.
    final List<CArchiveSerializable> obArray = new ArrayList<>(Math.min(elementCount, archive.length - this.index));
    for (int i = 0; i < elementCount; i++) {
      obArray.add(readObject());
    }

    return obArray;
  }

  /**
   * Reads a shortened double, which is stored as an unsigned Word in units of 1/64.
   *
   * @return the next double
   * @throws ExtractException
   *           in case no valid double was found
   */
  public final double readShortenedDouble() throws ExtractException {
    final int x = readUnsigned();
    return x / Math.pow(2, 6);
  }

  /**
   * Reads string, if the size is represented by one byte a one byte will be read otherwise two bytes are used.
   *
   * @return String data version
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final String readString() throws ExtractException {
    // The length prefix is one byte below 0xFF, or 0xFF followed by a word; for example the bytes
    // 03 61 62 63 give abc.
    int length = readUnsignedIntFromByte();
    if (length == 0xff) {
      length = readUnsigned();
    }
    return readString(length);
  }

  /**
   * Reads a string with n Bytes
   *
   * @param length
   *          size of string
   * @return converted String data
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  private String readString(final int length) throws ExtractException {
    // The length counts bytes, not characters, and the bytes are decoded as UTF-8 only after all
    // of them have been read.
    final byte[] byteData = new byte[length];

    for (int i = 0; i < length; i++) {
      byteData[i] = readByte();
    }

    return new String(byteData, StandardCharsets.UTF_8);
  }

  /**
   * Read an unsigned Int.
   *
   * @return the lower 16 bits of the next Integer
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final int readUnsignedInteger() throws ExtractException {
    // The mask is 0xFFFF, so 0x00012345 gives 0x2345.
    return readInteger() & UNSIGNED_MASK_32_BIT;
  }

  /**
   * Read 1 byte and interpret it as unsigned Int, which grants range from 0 to 255.
   *
   * @return the unsigned value from 0 to 255
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  public final int readUnsignedIntFromByte() throws ExtractException {
    int b = readByte();
    // Undoes sign extension: the byte -1 becomes 255.
    b = b & 0xff;

    return b;
  }

  /**
   * Read an archive version, stored as string "VERSION &lt;number&gt;".
   *
   * @return the next version
   * @throws ExtractException
   *           in case of any problem occurs
   *
   */
  public final int readVersion() throws ExtractException {
    final String version = readString();

    // Expects VERSION, a single space and a decimal number, so VERSION 6001 gives 6001. A
    // non-numeric second part throws NumberFormatException from parseInt rather than
    // ExtractException.
    if (version.startsWith("VERSION")) {
      final String[] versions = version.split(" ");
      if (versions.length > 1) {
        return Integer.parseInt(versions[1]);
      }
    }

    // Reached for strings without the prefix or without a space-separated second part.
    throw new ExtractException(MessageFormat.format("Error reading CArchive version. Read String is '%s'.", version));
  }

  /**
   * Reads Word (is a 16 bit value) as unsigned value.
   *
   * @return the next Word
   * @throws ExtractException
   *           in case of any problems occurred
   *
   */
  public final int readUnsigned() throws ExtractException {
    // Removes the sign of the short: the bytes FF FF give -1 as a short and 65535 here.
    return readShort() & UNSIGNED_MASK_32_BIT;
  }

  /**
   * Reads short value.
   *
   * @return short data version
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   */
  private short readShort() throws ExtractException {
    // Java evaluates the left operand first, so the first byte read is the low byte: 34 12 gives
    // 0x1234. The low byte is masked to avoid sign extension, while the sign of the high byte
    // survives the cast to short.
    return (short) ((readByte() & 0xff) | (readByte() << 8));
  }

  /**
   * For more details see {@link #serializedObjectsPackage}.
   *
   * @param serializedObjectsPackage
   *          {@link #serializedObjectsPackage}
   */
  public final void setSerializedObjectsPackage(final String serializedObjectsPackage) {
    this.serializedObjectsPackage = serializedObjectsPackage;
    // Appends the separator so the package can be joined directly with a class name in readObject.
    if (!this.serializedObjectsPackage.endsWith(".")) {
      this.serializedObjectsPackage += ".";
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int size() {
    // Total length of the archive, not the bytes remaining after the cursor.
    return archive.length;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final byte[] toByteArray() {
    // Returns a copy, so callers cannot alter the bytes being read.
    return archive.clone();
  }

  /**
   * For more details see {@link #serializedObjectsPackage}.
   *
   * @return {@link #serializedObjectsPackage}
   */
  private String getSerializedObjectsPackage() {
    return this.serializedObjectsPackage;
  }

  /**
   * Reads the given number of bytes.
   *
   * @param maxbytes
   *          number of bytes to read
   * @return the read bytes
   * @throws ExtractException
   *           in case of any problem occurred during Extraction
   *
   */
  private byte[] readBytes(final int maxbytes) throws ExtractException {
    // Throws ExtractException partway through if data runs out; bytes already consumed stay
    // consumed.
    final byte[] byteArray = new byte[maxbytes];

    for (int i = 0; i < byteArray.length; i++) {
      byteArray[i] = readByte();
    }

    return byteArray;
  }

  /**
   * For more details see {@link #archive}
   *
   * @param byteArray
   *          {@link #archive}
   */
  private void setArchive(final byte[] byteArray) {
    this.archive = byteArray;
  }

}

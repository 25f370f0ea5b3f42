package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd;

import com.garrolor.dt.commons.io.UrlUtils;
import com.garrolor.dt.commons.lang.IteratorUtils;
import com.garrolor.dt.commons.logging.LogHelper;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;

/**
 * Abstract class to implement BitmapConfigurations. This class provides basic functioniality
 * to be used by the different bitmap configurations
 */
public abstract class AbstractBitmapConfiguration implements BitmapConfiguration {
  /**
   * Default character width
   */
  public static final int CHAR_WIDTH = 16;
  /**
   * The ini key for common configuration
   */
  public static final String KEY_COMMON = "Common.";
  /**
   * The ini key for the first bitmap contents
   */
  public static final String KEY_FIRST_BITMAP_CONTENTS = "BMP0-Contents";
  /**
   * The ini key for the format
   */
  public static final String KEY_FORMAT = "Format";
  /**
   * The ini key for the sequence of bitmap files
   */
  public static final String KEY_SEQUENCE_OF_BITMAPS = "SequenceOfBitmapFiles";
  /**
   * The ini key for the version
   */
  public static final String KEY_VERSION = "Version";
  /**
   * Flag indicating whether data should swap its byte order
   */
  private final boolean bigEndian;
  /**
   * The configuration
   */
  private final HierarchicalINIConfiguration configuration;
  /**
   * The configuration file provider that manages the configuration files
   */
  private final ConfigurationFileProvider fileProvider;
  /**
   * The first bitmap description
   */
  private SortedMap<Integer, String> firstBitmapDescription;
  /**
   * The pattern for a reference
   */
  private final Pattern referencePattern = Pattern.compile("\\: \\<(.+)\\> \\/ \\<(.+)\\>");
  /**
   * The sector size in bytes
   */
  private final int sectorSize;
  /**
   * The pattern for a value
   */
  private final Pattern valuePattern = Pattern.compile("\\: ([ ,0-9]{3}) \\/([ ,0-9]{3})");
  
  /**
   * Constructs a new bitmap configuration.
   * 
   * @param fileProvider The configuration file provider that manages the configuration files
   * @param uri The name of the ini file
   * @param bigEndian <code>true</code> if data is in big endian, <code>false</code> otherwise
   * @param sectorSize The byte size of a sector
   * @throws IOException If an I/O error occurs.
   */
  protected AbstractBitmapConfiguration(ConfigurationFileProvider fileProvider, String uri,
      boolean bigEndian, int sectorSize) throws IOException {
    this.fileProvider = fileProvider;
    try {
      // The whole ini file is parsed here, so a missing or malformed file fails construction. A
      // ConfigurationException is rethrown as an IOException.
      URL url = UrlUtils.createUrlFromInputStream(fileProvider.getFileInputStream(uri));
      this.configuration = new HierarchicalINIConfiguration(url);
    } catch (ConfigurationException ce) {
      throw new IOException(ce);
    }
    
    this.bigEndian = bigEndian;
    this.sectorSize = sectorSize;
  }
  
  /**
   * Gets the first bitmap description
   * 
   * @return The first bitmap description
   */
  public final SortedMap<Integer, String> getFirstBitmapDesciption() {
    // Built on the first call only. Later calls return the same unmodifiable map.
    if (firstBitmapDescription == null) {
      SubnodeConfiguration firstBMP = getConfiguration().getSection(KEY_FIRST_BITMAP_CONTENTS);
      SortedMap<Integer, String> description = new TreeMap<Integer, String>();
      // Keys go through Integer.decode, so "0x1A", "010" (octal 8) and "26" are all accepted. A
      // non-numeric key throws NumberFormatException. The TreeMap orders entries by numeric index,
      // not by their order in the file.
      for (String key : IteratorUtils.asIterable(firstBMP.getKeys(), String.class)) {
        description.put(Integer.decode(key), firstBMP.getString(key));
      }
      firstBitmapDescription = Collections.unmodifiableSortedMap(description);
    }
    return firstBitmapDescription;
  }
  
  /**
   * Gets the format.
   * 
   * @return The format
   */
  public final int getFormat() {
    // getInt throws NoSuchElementException if the key is absent, and ConversionException if the
    // value is not a number.
    return getConfiguration().getInt(KEY_COMMON + KEY_FORMAT);
  }
  
  /**
   * Gets the reference pattern
   * 
   * @return The reference pattern
   */
  public final Pattern getReferencePattern() {
    return referencePattern;
  }
  
  /**
   * Gets the value pattern
   * 
   * @return The value pattern
   */
  public final Pattern getValuePattern() {
    return valuePattern;
  }
  
  /**
   * Gets the version.
   * 
   * @return The version
   */
  public final int getVersion() {
    return getConfiguration().getInt(KEY_COMMON + KEY_VERSION);
  }
  
  /**
   * Whether a string is conform with a reference pattern.
   * 
   * @param str The string to be tested
   * @return <code>True</code> if the string contains a reference pattern, <code>False</code>
   *         otherwise
   */
  protected final boolean containsReferences(String str) {
    // matches() requires the whole string to fit ": <keyA> / <keyB>", not just contain it. Each
    // group is another ini key.
    Matcher matcher = getReferencePattern().matcher(str);
    return matcher.matches();
  }
  
  /**
   * Whether a string is conform with a value pattern.
   * 
   * @param str The string to be tested
   * @return <code>True</code> if the string contains a value pattern, <code>False</code>
   *         otherwise
   */
  protected final boolean containsValues(String str) {
    // The whole string must fit ": " plus three characters from space, comma and digits, then " /"
    // plus three more, e.g. ": 255 / 16".
    Matcher matcher = getValuePattern().matcher(str);
    return matcher.matches();
  }
  
  /**
   * Gets the configuration.
   * 
   * @return The configuration
   */
  protected final HierarchicalINIConfiguration getConfiguration() {
    return configuration;
  }
  
  /**
   * Gets the file provider for configuration files.
   * 
   * @return The configuration file provider
   */
  protected final ConfigurationFileProvider getFileProvider() {
    return fileProvider;
  }
  
  /**
   * Gets the byte data for a specified image.
   * 
   * @param filename The filename of the image
   * @return The byte representation of the image
   * @throws IOException If an I/O error occurs.
   */
  protected final byte[] getImageData(String filename) throws IOException {
    // A null stream becomes an IOException that carries the file name.
    InputStream stream = getFileProvider().getFileInputStream(filename);
    if (stream == null) {
      throw new IOException("Can't read file " + filename);
    }
    
    try {
      BufferedImage image = ImageIO.read(stream);
      // The image is a horizontal strip of characters, each CHAR_WIDTH pixels wide and as tall as
      // the image.
      int charHeight = image.getHeight();

      // With assertions off, columns past the last full character are not copied, and the tail of
      // the output stays zero.
      assert image.getWidth() % CHAR_WIDTH == 0;
      int nChars = image.getWidth() / CHAR_WIDTH;
      
      // One byte per pixel, character after character. Example: a 160x24 strip gives 10 characters
      // of 384 bytes each, 3840 bytes in total.
      byte[] data = new byte[image.getWidth() * image.getHeight()];
      for (int i = 0; i < nChars; i++) {
        // get the n.th char
        Rectangle charRect = new Rectangle(i * CHAR_WIDTH, 0, CHAR_WIDTH, charHeight);
        // getData returns a copy of the region, so the in-place swap below leaves the image
        // unchanged.
        Raster charRaster = image.getData(charRect);
        DataBuffer cbuf = charRaster.getDataBuffer();
        // Only byte-backed rasters are accepted. Images stored as packed ints fail here.
        if (!(cbuf instanceof DataBufferByte)) {
          throw new IllegalArgumentException();
        }
        byte[] charData = ((DataBufferByte) cbuf).getData();
        
        if (isBigEndian()) {
          // swap every pair of bytes, even - odd
          for (int j = 0; j < charData.length; j += 2) {
            byte tmp = charData[j];
            charData[j] = charData[j + 1];
            charData[j + 1] = tmp;
          }
        }
        
        // copy image data to the corresponding cell in data
        System.arraycopy(charData, 0, data, i * CHAR_WIDTH * charHeight, charData.length);
      }
      return data;
    } finally {
      // Closed even when decoding throws.
      stream.close();
    }
  }
  
  /**
   * Gets the referenced values as byte-array.
   * 
   * @param str The string in reference pattern
   * @return The byte-array
   */
  protected final byte[] getReferencedValues(String str) {
    Matcher matcher = getReferencePattern().matcher(str);
    if (!matcher.matches()) {
      LogHelper.error(this, "Trying to get reference values from the non-reference value %s!", str);
      assert false;
      // If assertions are off, the caller gets two zero bytes instead of an exception.
      return new byte[2];
    }
    byte[] bytes = new byte[2];
    // Each group names an ini key whose int value is cut to its low 8 bits. For ": <A> / <B>" with
    // A=1 and B=2 the result is {1, 2}, or {2, 1} when bigEndian.
    bytes[0] = (byte) (getConfiguration().getInt(matcher.group(isBigEndian() ? 2 : 1)));
    bytes[1] = (byte) (getConfiguration().getInt(matcher.group(isBigEndian() ? 1 : 2)));
    return bytes;
  }
  
  /**
   * Gets the sector size (in bytes).
   * 
   * @return The sector size
   */
  protected final int getSectorSize() {
    return sectorSize;
  }
  
  /**
   * Gets the values as byte-array.
   * 
   * @param str The string in value pattern
   * @return The byte-array
   */
  protected final byte[] getValues(String str) {
    Matcher matcher = getValuePattern().matcher(str);
    if (!matcher.matches()) {
      LogHelper.error(this, "Trying to read values from %s!", str);
      assert false;
      return new byte[2];
    }
    byte[] bytes = new byte[2];
    // Same ordering as getReferencedValues. byteValue keeps the low 8 bits (300 gives 44), and a
    // leading 0 makes Integer.decode read octal.
    bytes[0] = Integer.decode(matcher.group(isBigEndian() ? 2 : 1).trim()).byteValue();
    bytes[1] = Integer.decode(matcher.group(isBigEndian() ? 1 : 2).trim()).byteValue();
    return bytes;
  }
  
  /**
   * Whether data should swap its byte-order.
   * 
   * @return <code>true</code> if data should swap its byte-order, <code>false</code> otherwise
   */
  protected final boolean isBigEndian() {
    return bigEndian;
  }
}

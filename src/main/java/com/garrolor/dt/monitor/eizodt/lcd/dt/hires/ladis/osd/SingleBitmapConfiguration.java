package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd;

import com.garrolor.dt.commons.lang.ByteArrayWrapper;
import com.garrolor.dt.commons.lang.IteratorUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;

import org.apache.commons.configuration.SubnodeConfiguration;

/**
 * Class for single bitmap configurations. This class creates Flash data based on the
 * BmplistSingles.txt ini file.
 */
public class SingleBitmapConfiguration extends AbstractBitmapConfiguration {
  /**
   * The filename of the configuration
   */
  public static final String FILENAME_CONFIGURATION = "BmplistSingles.txt";
  /**
   * The key for the english start flash sector
   */
  public static final String KEY_ENGLISH_START_FLASH_SECTOR = "EnglishStartFlashSector";
  /**
   * The key for flash sectors
   */
  public static final String KEY_FLASH_SECTORS = "FlashSectors.";
  /**
   * The key for the singles flash sector
   */
  public static final String KEY_SINGLES_FLASH_SECTOR = "SinglesFlashSector";
  
  /**
   * Constructs a new SingleBitmapConfiguration
   * 
   * @param fileProvider The file provider
   * @param bigEndian Flag indicating whether data should swap its byte order
   * @param sectorSize The sector size (in bytes)
   * @throws IOException If an I/O error occurs.
   */
  public SingleBitmapConfiguration(ConfigurationFileProvider fileProvider, boolean bigEndian,
      int sectorSize) throws IOException {
    super(fileProvider, FILENAME_CONFIGURATION, bigEndian, sectorSize);
  }
  
  /**
   * Creates the contents for the first bitmap.
   * 
   * @return The contents for the first bitmap
   */
  public final byte[] createFirstBitmapContents() {
    ByteArrayWrapper buffer = new ByteArrayWrapper(6, 2);
    SortedMap<Integer, String> description = getFirstBitmapDesciption();
    for (Iterator<Entry<Integer, String>> i = description.entrySet().iterator(); i.hasNext();) {
      Entry<Integer, String> entry = i.next();
      String value = entry.getValue();
      int index = (int) entry.getKey();
      // Only reference entries are written. Value entries and file names in the description are
      // ignored here.
      if (containsReferences(value)) {
        buffer.set(2 * index, getReferencedValues(value));
      }
    }
    return buffer.getArray(2);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final byte[] createFlashData() throws IOException {
    ByteArrayWrapper buffer = new ByteArrayWrapper(131072, 512);
    Map<Integer, String> sequence = getSequenceOfBitmapFiles();
    for (Iterator<Entry<Integer, String>> i = sequence.entrySet().iterator(); i.hasNext();) {
      Entry<Integer, String> entry = i.next();
      String file = entry.getValue();
      int index = (int) entry.getKey();
      // Each index is a 512-byte slot: index 5 lands at offset 2560. Since the position comes from
      // the index, the HashMap's iteration order does not decide placement.
      buffer.set(index * 512, getImageData(file));
    }

    // Written last, so it replaces whatever a sequence entry with index 0 put at the start.
    buffer.set(0, createFirstBitmapContents());
    return buffer.getArray(2);
  }
  
  /**
   * Gets the english start flash sector.
   * 
   * @return The english start flash sector
   */
  public final byte getEnglishStartFlashSector() {
    // getByte throws NoSuchElementException if the key is missing, and fails if the value does not
    // fit in a byte.
    return getConfiguration().getByte(KEY_FLASH_SECTORS + KEY_ENGLISH_START_FLASH_SECTOR);
  }
  
  /**
   * Gets the sequence of bitmap files. Here, the order of items does not correlate with the
   * order in the ini-configuration. It is the index of the items that determines
   * the order.
   * 
   * @return The sequence of bitmap files
   */
  public final Map<Integer, String> getSequenceOfBitmapFiles() {
    SubnodeConfiguration section = getConfiguration().getSection(KEY_SEQUENCE_OF_BITMAPS);
    Map<Integer, String> files = new HashMap<Integer, String>();
    for (String key : IteratorUtils.asIterable(section.getKeys(), String.class)) {
      String value = section.getString(key);
      // do not add "SinglesContents_1.bmp" to the sequence
      if (!("SinglesContents_1.bmp".equals(value))) {
        // Unlike the multiple-bitmaps list, the index is the key and the file name is the value.
        // Keys go through Integer.decode.
        files.put(Integer.decode(key), value);
      }
    }
    return files;
  }
  
  /**
   * Gets the single bitmap flash sector address.
   * 
   * @return The single bitmap flash sector address
   */
  public final byte getSingleBmpFlashSectorAddress() {
    return getConfiguration().getByte(KEY_FLASH_SECTORS + KEY_SINGLES_FLASH_SECTOR);
  }
}

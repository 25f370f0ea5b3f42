package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd;

import com.garrolor.dt.commons.lang.ByteArrayWrapper;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.lang.IteratorUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;

import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Class for multiple bitmaps configurations. This class creates Flash data based on the
 * MultipleBMPsEnglish.txt ini file.
 */
public class MultipleBitmapsConfiguration extends AbstractBitmapConfiguration {
  /**
   * Callback interface for the creation of addresses
   */
  public interface MultipleBitmapsConfigurationCallback {
    /**
     * Creates an address out of a length (in sectors), starting sector and position in sector.
     * 
     * @param length The length of the area in the flash in number of sectors. 
     * @param startSector The start sector
     * @param posInSector The position in the sector where the area starts.
     * @return The address in the flash at which the area can be found
     */
    int createAddress(int length, int startSector, int posInSector);
    
  }
  /**
   * Placeholder for bitmap information
   */
  static final class BitmapInfo {
    /**
     * The name of the bitmap
     */
    private final String name;
    /**
     * The position in the sector of the referenced bitmap
     */
    private final int position;
    /**
     * The sector of the referenced bitmap
     */
    private final int sector;
    /**
     * The size of the bitmap
     */
    private final int size;
    
    /**
     * Constructs a new BitmapInfo
     * 
     * @param name The name of the bitmap
     * @param length The length of the bitmap
     * @param sector The sector of the sequence
     * @param position The position in the sector sequence
     */
    private BitmapInfo(String name, int length, int sector, int position) {
      this.name = name;
      this.size = length;
      this.sector = sector;
      this.position = position;
    }
    
    /**
     * @return The name
     */
    public final String getName() {
      return name;
    }
    
    /**
     * @return The position
     */
    public final int getPosition() {
      return position;
    }
    
    /**
     * @return The sector
     */
    public final int getSector() {
      return sector;
    }
    
    /**
     * @return The size
     */
    public final int getSize() {
      return size;
    }
    
    @Override
    public String toString() {
      return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
  }
  /**
   * Placeholder for Multiple bitmap data information
   */
  static final class MultipleBitmapData {
    /**
     * The bitmap information map
     */
    private final Map<String, BitmapInfo> bitmapInfos;
    /**
     * The bitmap data
     */
    private final byte[] data;
    
    /**
     * Constructs a new BitmapData
     * 
     * @param infos The map of bitmap information
     * @param data The bitmap data
     */
    private MultipleBitmapData(Map<String, BitmapInfo> infos, byte[] data) {
      this.bitmapInfos = infos;
      this.data = data;
    }
    
    /**
     * @return The map of bitmap information
     */
    public final Map<String, BitmapInfo> getBitmapInfos() {
      return bitmapInfos;
    }
    
    /**
     * @return The flash data
     */
    public final byte[] getData() {
      return data;
    }
  }
  /**
   * The filename of the configuration
   */
  public static final String FILENAME_CONFIGURATION = "MultipleBMPsEnglish.txt";
  /**
   * The callback handler
   */
  private final MultipleBitmapsConfigurationCallback callback;
  
  /**
   * Constructs a new MultipleBitmapsConfiguration
   * 
   * @param fileProvider The file provider
   * @param bigEndian Flag indicating whether data should swap its byte order
   * @param sectorSize The sector size (in bytes)
   * @param callback The callback for address creation
   * @throws IOException If an I/O error occurs.
   */
  public MultipleBitmapsConfiguration(ConfigurationFileProvider fileProvider, boolean bigEndian,
      int sectorSize, MultipleBitmapsConfigurationCallback callback) throws IOException {
    super(fileProvider, FILENAME_CONFIGURATION, bigEndian, sectorSize);
    this.callback = callback;
  }
  
  /**
   * Creates the contents of the first bitmap for a specified bitmap data.
   * 
   * @param data The bitmap data
   * @return A byte-array of the first bitmap
   */
  public final byte[] createFirstBitmapContents(MultipleBitmapData data) {
    ByteArrayWrapper buffer = new ByteArrayWrapper(6, 2);
    SortedMap<Integer, String> description = getFirstBitmapDesciption();
    for (Iterator<Entry<Integer, String>> i = description.entrySet().iterator(); i.hasNext();) {
      Entry<Integer, String> entry = i.next();
      String value = entry.getValue();
      // Each index addresses a 2-byte slot: index 3 is written at byte offset 6.
      int index = (int) entry.getKey();
      if (containsReferences(value)) {
        buffer.set(2 * index, getReferencedValues(value));
      } else if (containsValues(value)) {
        buffer.set(2 * index, getValues(value));
      } else {
        // Neither a reference nor a value, so the text must be a file name placed by
        // createBitmapData.
        BitmapInfo info = data.getBitmapInfos().get(value);
        // Size and in-sector position are passed in 512-byte units: a size of 1536 gives 3, a
        // position of 1024 gives 2. Any remainder is dropped.
        int address = callback.createAddress(info.getSize() / 512,
            info.getSector(), info.getPosition() / 512);
        // write address into the first bitmap
        byte high = ByteUtils.highByte(address);
        byte low = ByteUtils.lowByte(address);
        byte[] bytes = new byte[2];
        // The address bytes follow the same order rule as getValues: low byte first when
        // bigEndian.
        bytes[0] = isBigEndian() ? low : high;
        bytes[1] = isBigEndian() ? high : low;
        buffer.set(2 * index, bytes);
      }
    }
    return buffer.getArray(2);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final byte[] createFlashData() throws IOException {
    // The bitmaps must be laid out first, because the first bitmap holds their addresses.
    MultipleBitmapData bitmapData = createBitmapData();
    byte[] data = bitmapData.getData();
    byte[] firstBitmapContents = createFirstBitmapContents(bitmapData);
    // Overwrites the start of the data. createBitmapData left the first 512 bytes of sector 0 free
    // for this.
    System.arraycopy(firstBitmapContents, 0, data, 0, firstBitmapContents.length);
    return data;
  }
  
  /**
   * Gets the sequence of bitmap files. The order of the items corresponds with the order
   * of the appearance in the ini-configuration.
   * 
   * @return The sequence of bitmap files
   */
  public final List<String> getSequenceOfBitmapFiles() {
    SubnodeConfiguration section = getConfiguration().getSection(KEY_SEQUENCE_OF_BITMAPS);
    List<String> files = new ArrayList<String>();
    for (String key : IteratorUtils.asIterable(section.getKeys(), String.class)) {
      // The file names are the keys here, not the values. The ini expression engine doubles a dot
      // inside a key name, so "a..bmp" becomes "a.bmp" again. Only the first doubled dot is
      // undone.
      String value = key.replaceFirst("\\.\\.", ".");
      // do not add "MultiplesContents_1.bmp" to the sequence
      if (!("MultiplesContents_1.bmp".equals(value))) {
        files.add(value);
      }
    }
    return files;
  }
  
  /**
   * Creates the bitmap data for a specified sequence of bitmap files.
   * 
   * @return The BitmapData
   * @throws IOException If an I/O error occurs.
   */
  final MultipleBitmapData createBitmapData() throws IOException {
    Map<String, BitmapInfo> bitmapInfos = new LinkedHashMap<String, BitmapInfo>();

    int sectorSize = getSectorSize();
    // Sector 0 starts after the first 512 bytes, which are filled later by createFlashData.
    int sizeInSector = 512; // skip the first bitmap - will be rewritten with correct contents later
    int sector = 0;
    ByteArrayWrapper buffer = new ByteArrayWrapper(5120, 1024);
    // put the bitmaps linear in the flash and note the start sector and the start sector pos of each bitmap
    List<String> bitmapFilenames = getSequenceOfBitmapFiles();
    for (int i = 0; i < bitmapFilenames.size(); i++) {
      String key = bitmapFilenames.get(i);
      byte[] value;
      try {
        value = getImageData(key);
      } catch (IOException ie) {
        throw new IOException("Error reading " + key, ie);
      }
      
      // check sizeInSector
      int count = value.length;
      // reserve room for the pair if the next bitmap in the sequence belongs to this one
      if (i < (bitmapFilenames.size() - 1)) {
        String nextKey = bitmapFilenames.get(i + 1);
        if (isMatchingSet(key, nextKey)) {
          count = value.length * 2;
        }
      }
      
      // check room in sector and advance to next sector if the set does not fit into current sector
      if ((sizeInSector + count) > sectorSize) {
        sector++;
        sizeInSector = 0;
      }
      
      // A file listed twice keeps its first place in the map's order, but its info is replaced by
      // the later placement.
      bitmapInfos.put(key, new BitmapInfo(key, value.length, sector, sizeInSector));
      // calculate position in the flash
      int position = sector * sectorSize + sizeInSector;
      // now put image into flash-buffer
      buffer.set(position, value);
      sizeInSector += value.length;
    }
    return new MultipleBitmapData(bitmapInfos, buffer.getArray(512));
  }
  
  /**
   * Checks whether a pair of bitmap filenames matches. A pair of filenames matches if they
   * just differ in the substring "sel" before an underscore.
   * 
   * @param key1 The first filename
   * @param key2 The second filename
   * @return True if the pair of filenames matches, False otherwise
   */
  private boolean isMatchingSet(String key1, String key2) {
    String filename1 = key1.toLowerCase();
    String filename2 = key2.toLowerCase();
    // The comparison ignores case, works in either argument order, and replaces every "sel_".
    // Example: "MenuSel_1.bmp" matches "menu_1.bmp".
    return (filename1.replace("sel_", "_").equals(filename2))
        || (filename2.replace("sel_", "_").equals(filename1));
  }
}

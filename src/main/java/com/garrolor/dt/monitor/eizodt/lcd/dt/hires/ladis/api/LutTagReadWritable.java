package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EEPROMAccess;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes and reads the LUT names.
 */
public class LutTagReadWritable implements ReadWritable<Map<Byte, String>, EEPROMAccess> {

  /**
   * Space available for the LUT tag record in the GP Eeprom, in bytes.
   */
  private static final int AVAILABLE_SPACE = 128;

  /**
   * Only getMaxAllowedTagLength applies this limit. write does not check it.
   */
  private final Integer maxSize;

  /**
   * @param maxSize
   *          tag must not be longer than this value. {@code null} if there is no restriction
   */
  public LutTagReadWritable(Integer maxSize) {
    this.maxSize = maxSize;
  }

  public final int getMaxAllowedTagLength(int numberOfLuts)
      throws ResourceException {
    // Record layout is two header bytes, then two bytes per LUT, with the rest shared. For
    // example, 4 LUTs give (128 - 2 - 8) / 4 = 29. Zero LUTs throws ArithmeticException.
    int size = (AVAILABLE_SPACE - 2 - numberOfLuts * 2) / numberOfLuts;

    if (maxSize == null) {
      return size;
    } else {
      return Math.min(size, maxSize);
    }
  }

  @Override
  public final Map<Byte, String> read(EEPROMAccess eepromAccess)
      throws ResourceException {
    Map<Byte, String> map = new HashMap<Byte, String>();
    byte[] header = readGPEepromData((byte) 0, (byte) 2, eepromAccess);

    if (header[0] != 1) {
      LogHelper.error(this, "Expected LUT tag record format 1, but was: ", header[0]);
      return map;
    }

    // The count is a signed byte, so values above 127 read as negative and yield an empty map.
    if (header[1] <= 0) {
      return map;
    }

    for (int i = 0; i < header[1]; i++) {
      // The offset/length pair for entry i sits at 2 + 2i. Keys are numbered 1..N by position, so
      // a round trip only keeps keys that were 1..N.
      byte startAddress = readGPEepromData((byte) ((i + 1) * 2), (byte) 1, eepromAccess)[0];
      byte length = readGPEepromData((byte) ((i + 1) * 2 + 1), (byte) 1, eepromAccess)[0];
      if (length > 0) {
        map.put((byte) (i + 1), new String(readGPEepromData(startAddress, length, eepromAccess)));
      } else {
        map.put((byte) (i + 1), "");
      }
    }

    return map;
  }

  @Override
  public final void write(EEPROMAccess eepromAccess, Map<Byte, String> gammaModelTagMap)
      throws IllegalArgumentException, ResourceException, UnsupportedEncodingException {
    byte[] data = getDataToWrite(gammaModelTagMap);
    eepromAccess.writeGPData(data, (byte) 0);
  }

  private Map<Byte, byte[]> createData(Map<Byte, String> gammaModelTagMap)
      throws UnsupportedEncodingException {
    // The TreeMap writes offset records in ascending key order, which is the order read numbers
    // them in.
    Map<Byte, byte[]> tags = new TreeMap<Byte, byte[]>();

    // for each lutNumber: data
    // one byte is 7 Bit ASCII
    for (Map.Entry<Byte, String> entry : gammaModelTagMap.entrySet()) {
      tags.put(entry.getKey(), entry.getValue().getBytes("ASCII"));
    }

    // Assuming 7 bit ASCII: cut the longest tag by one byte until everything fits
    while (totalTagSize(tags) > AVAILABLE_SPACE) {
      int max = -1;
      Map.Entry<Byte, byte[]> entryMaxLength = null;

      for (Map.Entry<Byte, byte[]> entry : tags.entrySet()) {
        byte[] tag = entry.getValue();
        if (tag.length > max) {
          max = tag.length;
          entryMaxLength = entry;
        }
      }

      // in case of several maximum tag lengths, only the first entry is cut in this pass

      if (entryMaxLength != null) {
        byte[] tagOld = entryMaxLength.getValue();
        tags.put(entryMaxLength.getKey(), Arrays.copyOf(tagOld, tagOld.length - 1));
      } else {
        // no tags left to cut
        return tags;
      }
    }

    return tags;
  }

  private byte[] getDataToWrite(Map<Byte, String> gammaModelTagMap)
      throws UnsupportedEncodingException {
    Map<Byte, byte[]> tagMap = createData(gammaModelTagMap);

    // The array is sized exactly to the record, which the loop above keeps to 128 bytes or less.
    final byte[] data = new byte[totalTagSize(tagMap)];

    // header: record format 1, number of LUTs; then for each LUT: offset and length of its tag;
    // then the tag data bytes
    byte idx = 0;
    data[idx++] = 1;
    data[idx++] = (byte) gammaModelTagMap.size();

    // where tags come behind header plus offset records
    byte ptr = (byte) (idx + tagMap.size() * 2);
    for (byte lutNumber : tagMap.keySet()) {
      final byte[] tag = tagMap.get(lutNumber);

      // tag data ptr
      data[idx++] = ptr;
      // tag length
      data[idx++] = (byte) tag.length;
      // data
      System.arraycopy(tag, 0, data, ptr, tag.length);
      ptr += tag.length;
    }

    return data;
  }

  private byte[] readGPEepromData(byte address, byte count, EEPROMAccess eepromAccess)
      throws ResourceException {
    return eepromAccess.readGPData(address, count);
  }

  private int totalTagSize(Map<Byte, byte[]> gammaModelTagMap) {
    // Two header bytes, plus for each tag its offset and length bytes and its data.
    int size = 2;

    for (byte[] tag : gammaModelTagMap.values()) {
      size += tag.length + 2;
    }

    return size;
  }
}

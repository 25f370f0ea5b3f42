package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.io.InvalidDataFormatException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Encode/decode hires firmware.
 * The format is a series of bytes:
 * 
 * <pre>
 * Version supported types:
 * 
 * Monitor data:
 * ------------------
 * Byte 0 Major version
 * Byte 1 Minor version
 *                    
 * Boot data:
 * ------------------
 * Byte 0 Major version
 * Byte 1 Minor version
 *                    
 * FPGA data (int16 values):
 * ------------------
 * Short 0 FPGA1 Major version
 * Short 1 FPGA1 Minor version
 * Short 2 FPGA2 Major version
 * Short 3 FPGA2 Minor version
 * 
 * Data blocks are encoded as a series of int32 size values, one per block,
 * followed by a byte holding the number of compatible LCD ids, one byte per LCD id,
 * and then the embedded data.
 * 
 * int32 data block length 1
 * int32 data block length 2
 * byte number of LCD ids
 * byte LCD id
 * .
 * .
 * byte data
 * byte data
 * .
 * .
 * .
 * 
 * </pre>
 */
public class DefaultHiresFirmwareEncoder extends AbstractHiresFirmwareEncoder {
  
  /**
   * One array per data block, in file order.
   */
  private final byte[][] programData;
  
  /**
   * Creates an instance from the provided program data.
   * 
   * @param programType the type of program
   * @param programData the program data blocks
   * @param versionInfo
   *          the version info of the data. The version info array consists of major version start from position 0 and minor version start from position 1 in
   *          a two byte array.
   * @param compatibleLCDIds IDs of the supported LCD panels
   */
  protected DefaultHiresFirmwareEncoder(FirmwareProgramType programType, byte[][] programData, List<Integer> versionInfo, List<Long> compatibleLCDIds) {
    super(programType, versionInfo, compatibleLCDIds);
    this.programData = programData;
  }
  
  /**
   * Creates a data object from the given encoded data.
   * 
   * @param data
   *          the data to decode
   * @param firmwareProgramType
   *          the type of firmware which is now being decoded.
   * @param numberOfDataBlocks the expected number of data blocks from decoding
   * @return the decoded encoder
   * @throws InvalidDataFormatException
   *           if the data size does not match the encoded block sizes
   */
  public static final DefaultHiresFirmwareEncoder createFromData(byte[] data, FirmwareProgramType firmwareProgramType, int numberOfDataBlocks)
      throws InvalidDataFormatException {
    // Parses the layout described above: version, then one int32 size per block, one count byte,
    // one byte per LCD id, then the block data. The ByteBuffer default is big-endian.
    ByteBuffer buffer = ByteBuffer.wrap(data);
    requireRemaining(buffer, firmwareProgramType == FirmwareProgramType.FPGA ? 8 : 2);
    List<Integer> versionInfo = decodeVersionInfo(buffer, firmwareProgramType);
    
    // The block count comes from the caller, because the data does not record it.
    int[] sizeValues = new int[numberOfDataBlocks];
    // read array of sizes
    long totalSize = 0;
    for (int i = 0; i < numberOfDataBlocks; i++) {
      requireRemaining(buffer, 4);
      sizeValues[i] = buffer.getInt();
      // Negative sizes are rejected here. The sum is kept in a long so that large int sizes cannot
      // overflow it.
      if (sizeValues[i] < 0) {
        throw new InvalidDataFormatException("Invalid data block size=" + sizeValues[i]);
      }
      totalSize += sizeValues[i];
    }
    
    List<Long> compatibleLCDIds = new ArrayList<>();
    // The count and the ids are read as signed bytes. A count byte of 0x80 or more is negative, so
    // no ids are read, and id bytes 0x80 to 0xFF become -128 to -1.
    requireRemaining(buffer, 1);
    byte numberOfLcdIds = buffer.get();
    requireRemaining(buffer, numberOfLcdIds);
    for (int i = 0; i < numberOfLcdIds; i ++) {
      compatibleLCDIds.add((long) buffer.get());
    }
    
    int position = buffer.position();
    // Data longer or shorter than the header plus all blocks is rejected. Example: MONITOR, two
    // blocks of 100 and 50, one id gives a header of 2+8+1+1=12, so exactly 162 bytes are accepted.
    if ((data.length > (totalSize + position)) || (data.length < (totalSize + position))) {
      throw new InvalidDataFormatException("Data size=" + data.length + " does not match read size of " + totalSize);
    }
    
    // now we know how much data there is and how it is split up.
    byte[][] programData = new byte[numberOfDataBlocks][];
    for (int blockIndex = 0; blockIndex < programData.length; blockIndex++) {
      programData[blockIndex] = new byte[sizeValues[blockIndex]];
      buffer.get(programData[blockIndex]);
    }
    return new DefaultHiresFirmwareEncoder(firmwareProgramType, programData, versionInfo, compatibleLCDIds);
  }
  
  /**
   * Always reads from offset 0 whatever the buffer position, and leaves the buffer just past the
   * version fields.
   */
  private static final List<Integer> decodeVersionInfo(ByteBuffer dataBuffer, FirmwareProgramType firmwareProgramType) {
    List<Integer> versionInfo = new ArrayList<>();
    // decode version info
    dataBuffer.position(0);
    switch (firmwareProgramType) {
      case BOOT:
      case MONITOR:
        // Masked to 0..255, so a byte of 0xC8 yields 200 rather than -56.
        versionInfo.add(0xFF & dataBuffer.get()); // major
        versionInfo.add(0xFF & dataBuffer.get()); // minor
        break;
      case FPGA:
        // FPGA values are signed shorts and are not masked, so they range from -32768 to 32767.
        versionInfo.add((int) dataBuffer.getShort());
        versionInfo.add((int) dataBuffer.getShort());
        versionInfo.add((int) dataBuffer.getShort());
        versionInfo.add((int) dataBuffer.getShort());
        break;
      default:
        // Reached only if a new enum constant is added without a layout here.
        throw new IllegalStateException("Unknown firmware type " + firmwareProgramType);
    }
    return versionInfo;
  }
  
  private static void requireRemaining(ByteBuffer buffer, int count) throws InvalidDataFormatException {
    if (buffer.remaining() < count) {
      throw new InvalidDataFormatException("Data truncated at position=" + buffer.position());
    }
  }
  
  private static final byte[][] readFilesToByteArrays(File[] files) throws IOException {
    byte[][] fileData = new byte[files.length][];
    for (int i = 0; i < files.length; i++) {
      fileData[i] = FileUtils.readFileToByteArray(files[i]); 
    }
    return fileData;
  }

  /**
   * Protected constructor.
   * 
   * @param programType the type of program (fpga or main)
   * @param files the input files
   * @param versionInfo
   *          the version info of the data. The version info array consists of major version start from position 0 and minor version start from position 1 in
   *          a two byte array.
   * @param compatibleLCDIds IDs of the supported LCD panels
   * @throws IOException
   *           if unable to read data from the given files.
   */
  protected DefaultHiresFirmwareEncoder(FirmwareProgramType programType, File[] files, List<Integer> versionInfo, List<Long> compatibleLCDIds) throws IOException {
    this(programType, readFilesToByteArrays(files), versionInfo, compatibleLCDIds);
  }
  
  /**
   * Creates byte array representation of this data.
   * 
   * @return byte array representation of this data
   */
  @Override
  public final byte[] createFileData() {
    // Sums the block lengths so the buffer can be sized. lengthData keeps the per-block sizes in
    // block order for the header.
    int[] lengthData = new int[getProgramData().length];
    int dataLength = 0;
    
    for (int i = 0; i < getProgramData().length; i++) {
      int length = getProgramData()[i].length;
      lengthData[i] = length;
      dataLength += length;
    }

    // The extra 128 bytes must hold the header: 2 or 8 version bytes, 4 bytes per block size, 1
    // count byte and one byte per LCD id.
    ByteBuffer buffer = ByteBuffer.allocate(dataLength + 128); 
    encodeVersionInfo(buffer);
    for (int size : lengthData) {
      buffer.putInt(size);
    }
    List<Long> lcdIds = getCompatibleLCDIds();
    // The count is narrowed to one byte, matching the single count byte the decoder reads.
    buffer.put((byte) lcdIds.size()); // First byte holds the length of this list of values.
    for (Long lcdId : lcdIds) {
      // Only the low 8 bits of each id are written, so ids outside -128..127 do not survive a
      // round trip.
      buffer.put(lcdId.byteValue());
    }
    for (byte[] dataArray : getProgramData()) {
      buffer.put(dataArray);
    }
    // flip then copy trims the unused headroom, so the result is exactly the bytes written.
    buffer.flip();
    byte[] data = new byte[buffer.limit()];
    buffer.get(data);
    return data;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    DefaultHiresFirmwareEncoder other = (DefaultHiresFirmwareEncoder) obj;
    // The superclass keeps Object's identity equality, so its fields are compared here.
    if (getProgramType() != other.getProgramType() || !Objects.equals(getVersionInfo(), other.getVersionInfo())
        || !Objects.equals(getCompatibleLCDIds(), other.getCompatibleLCDIds()))
      return false;
    if (programData != null) {
      if (programData.length != other.programData.length)
        return false;
      for (int i = 0; i < programData.length; i++) {
        if (!Arrays.equals(programData[i], other.programData[i])) {
          return false;
        }
      }
    } else {
      if (other.programData != null)
        return false;
    }
    return true;
  }

  /**
   * @return the programData
   */
  @Override
  public final byte[][] getProgramData() {
    return programData;
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = Objects.hash(getProgramType(), getVersionInfo(), getCompatibleLCDIds());
    if (programData != null) {
      for (byte[] data : programData) {
        result = prime * result + Arrays.hashCode(data);
      }
    } else {
      result = prime * result + Arrays.hashCode(programData);
    }
    return result;
  }

  /**
   * Writes the same widths decodeVersionInfo reads: bytes for BOOT and MONITOR, big-endian shorts
   * for FPGA.
   */
  private void encodeVersionInfo(ByteBuffer buffer) {
    switch (getProgramType()) {
      case BOOT:
      case MONITOR:
        for (int i = 0; i < 2; i++) {
          buffer.put(getVersionInfo().get(i).byteValue());
        }
        break;
      case FPGA:
        for (int i = 0; i < 4; i++) {
          buffer.putShort(getVersionInfo().get(i).shortValue());
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown programId!");
    }
  }
  
}

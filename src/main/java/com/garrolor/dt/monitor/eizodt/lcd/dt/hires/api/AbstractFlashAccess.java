/*
 * Maps named flash sectors to areas of one flat address space and serves reads, writes and erases
 * on them. The public FlashAccess methods turn a sector and offset into an absolute address and
 * stream data through the inherited memory device. The overridden block and sector methods look
 * areas up by address and send protocol commands built by subclasses via readBlockCommand,
 * writeBlockCommand and erase to the shared EizoDtHiResProtocol.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.io.AbstractFlashMemoryDevice;
import com.garrolor.dt.commons.io.IOUtils;
import com.garrolor.dt.commons.progress.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public abstract class AbstractFlashAccess<AREA extends FlashAccess.Area>
    extends AbstractFlashMemoryDevice implements FlashAccess {

  
  /** Constructor.
   * @param protocol -- the protocol used for flash access, not null
   * @param sectorSize -- the sector size
   * @param size -- the total size
   * @param sectorAreaMap -- maps flash sectors to their areas
   */
  protected AbstractFlashAccess(final EizoDtHiResProtocol protocol, 
      final int sectorSize, final int size,
      final Map<FlashSector, AREA> sectorAreaMap) {
    super(sectorSize, size);
    assert protocol != null;
    this.protocol = protocol;
    this.sectorAreaMap = sectorAreaMap;
  }
  
  @Override
  public void eraseFlashSector(FlashSector sector) throws IOException {
    erase(area(sector));
  }
  
  @Override
  public final FlashAccess.Area getArea(
      final FlashSector sector) {
    // Returns null for a sector without an area, whereas area(sector) throws IOException.
    return this.sectorAreaMap.get(sector);
  }

  /** The identity hash code is used as device number.
   * @return the identity hash code of this instance.
   * @see java.lang.System#identityHashCode(Object)
   */
  @Override
  public final int getDeviceNumber() {
    return System.identityHashCode(AbstractFlashAccess.this);
  }

  @Override
  public final boolean isFlashAreaErased(final FlashSector sector,
      final int addressByte, final int size) throws IOException {
    final byte[] data = readFlashData(sector, addressByte, size);
    return isBlockEmpty(data);
  }

  @Override
  public final byte[] readFlashData(final FlashSector sector,
      final int addressByte, final int size) throws IOException {
    final AREA area = area(sector);
    // Offsets are relative to the area: for an area at 0x20000 of size 0x20000, offset 0x100 reads
    // from 0x20100, and a size of -1 reads 0x1FF00 bytes.
    final int internalAddressByte = area.getAddress() + addressByte;
    // a negative size reads up to the end of the area
    final int finalSize = size >= 0 ? size : area.getSize() - addressByte;
    // This bound is checked only when assertions are enabled.
    assert addressByte + finalSize <= area.getSize();
    // try-with-resources closes the stream even when the read fails.
    try (final InputStream is = createInputStream(internalAddressByte)) {
      return IOUtils.readBytes(is, finalSize);
    }
  }  
  
  @Override
  public final void writeFlashData(final FlashSector sector,
      final int addressByte, final byte[] data,
      final ProgressListener... listeners) throws IOException {
    final AREA area = area(sector);
    final int internalAddressByte = area.getAddress() + addressByte;
    // The stream is opened for exactly data.length bytes starting at the translated address.
    try (final OutputStream os = createOutputStream(
        internalAddressByte, data.length)) {
      IOUtils.writeAllBytes(os, data, listeners);
    }
  }  

  protected final AREA area(final FlashSector sector) throws IOException {
    final AREA area = this.sectorAreaMap.get(sector);
    if (area == null) {
      throw new IOException("Unsupported sector: " + sector);
    }
    return area;
  }

  protected final AREA area(final int address) throws IOException {
    // Linear scan; an area covers the half-open range from its address up to address plus size, so
    // for an area at 0 of size 0x20000 address 0x1FFFF matches and 0x20000 does not. If areas
    // overlap, the first in map iteration order wins.
    for (final AREA a : this.sectorAreaMap.values()) {
      if (address >= a.getAddress()
          && address < a.getAddress() + a.getSize())
        return a;
    }
    throw new IOException(String.format("Illegal address: 0x%08X", address));
  }

  protected abstract void erase(AREA area) throws IOException;

  @Override
  protected final int endOfSector(final int address) throws IOException {
    final AREA area = area(address);
    // The returned end is exclusive, the first address after the area.
    return area.getAddress() + area.getSize();
  }

  @Override
  protected final void eraseRange(final int startAddress, final int endAddress) 
      throws IOException {
    int address = startAddress;
    // Erases whole areas, not just the requested span: with areas at 0 and 0x20000, each 0x20000
    // bytes long, the range 0x10000 to 0x30000 erases both. Each step jumps to the area's end,
    // which lies past the current address, so the loop advances; an address in a gap between areas
    // throws IOException.
    while (address < endAddress) {
      AREA area = area(address);
      erase(area);
      address = area.getAddress() + area.getSize();
    }
  }

  protected final EizoDtHiResProtocol getProtocol() {
    return protocol;
  }

  /**
   * @param alignedStartAddress -- the start address of the block
   * @param size -- the number of bytes to read
   * 
   * @return a block of bytes
   */
  @Override
  protected final byte[] readBlock(final int alignedStartAddress, final int size)
      throws IOException {
    // Every block read passes the INTEL_HEX_FILE checksum mode to the protocol along with the
    // expected size.
    final byte[] rcvFrame
        = getProtocol().readBlock(readBlockCommand(alignedStartAddress, size),
        size, HiresCommProtocol.UseChecksum.INTEL_HEX_FILE);
    return rcvFrame;
  }


  protected abstract byte[] readBlockCommand(int alignedStartAddress, int size);

  @Override
  protected final int startOfSector(final int address) throws IOException {
    final AREA area = area(address);
    return area.getAddress();
  }

  @Override
  protected final void writeBlock(final int startAddress, final byte[] data)
      throws IOException {
    final byte[] toBeSent = writeBlockCommand(startAddress, data);
    this.protocol.writeBlock(toBeSent, data);
  }

  protected abstract byte[] writeBlockCommand(int startAddress, byte[] data);


  private final EizoDtHiResProtocol protocol;
  private final Map<FlashSector, AREA> sectorAreaMap;
  
  protected static final byte ERASE_FLASH_SECTOR = 0x06;
  protected static final byte READ_DATA_FROM_FLASH = 0x26;
  protected static final byte WRITE_DATA_TO_FLASH = 0x27;
  /**
   * 131072 bytes is 0x20000, that is 128 KiB.
   */
  public static final int FLASH_SECTOR_SIZE_BYTE = 131072; 

  protected interface EraseCommand {
    void erase() throws IOException;
  }
}

package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.io.InvalidDataFormatException;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Implementation suitable for hires monitors.
 */
@Entity
public class HiresFirmwarePackage extends AbstractHiresPackage {
  private static final long serialVersionUID = 1L;
  
  /**
   * Creates a HiresFirmwarePackage from a .eip file.
   * 
   * @param firmwareData encoded .eip file
   * @param uploadFileName name of the file which is uploaded to the monitor
   * @param numberOfBlocks the number of data blocks contained within the firmware
   * @throws InvalidDataFormatException if the data cannot be decoded or has the wrong program type
   */
  public HiresFirmwarePackage(byte[] firmwareData, String uploadFileName, int numberOfBlocks) throws InvalidDataFormatException {
    // The caller supplies the block count, because the byte layout does not record it.
    super(firmwareData, uploadFileName, numberOfBlocks);
  }

  @SuppressWarnings("unused")
  private HiresFirmwarePackage() {
    // JPA
    super();
  }
  
  /**
   * Returns every decoded block in file order. The arrays are the encoder's own, not copies.
   */
  @Transient
  public final byte[][] getMonitorProgram() throws InvalidDataFormatException {
    return getEncoder().getProgramData();
  }
  
  /**
   * Makes AbstractHiresPackage reject data whose encoded type is not MONITOR.
   */
  @Transient
  @Override
  protected final FirmwareProgramType getFirmwareProgramType() {
    return FirmwareProgramType.MONITOR;
  }
  
}

package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.io.InvalidDataFormatException;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Implementation suitable for hires monitors.
 */
@Entity
public class HiresBootPackage extends AbstractHiresPackage {
  private static final long serialVersionUID = 1L;
  
  /**
   * Creates a HiresBootPackage from a .eip file.
   * 
   * @param firmwareData encoded .eip file
   * @param uploadFileName name of the file which is uploaded to the monitor
   * @throws InvalidDataFormatException if the data cannot be decoded or has the wrong program type
   */
  public HiresBootPackage(byte[] firmwareData, String uploadFileName) throws InvalidDataFormatException {
    // Boot files always hold exactly one data block.
    super(firmwareData, uploadFileName, 1);
  }

  @SuppressWarnings("unused")
  private HiresBootPackage() {
    // JPA
    super();
  }
  
  /**
   * Returns the single block. This throws if the blob cannot be decoded.
   */
  @Transient
  public final byte[] getBootProgram() throws InvalidDataFormatException {
    return getEncoder().getProgramData()[0];
  }
  
  /**
   * Makes AbstractHiresPackage reject data whose encoded type is not BOOT.
   */
  @Transient
  @Override
  protected final FirmwareProgramType getFirmwareProgramType() {
    return FirmwareProgramType.BOOT;
  }
  
}

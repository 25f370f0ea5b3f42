package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwarePackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Implementation suitable for hires monitors.
 */
@Entity
public class HiresFpgaPackage extends AbstractHiresPackage {
  private static final long serialVersionUID = 1L;
  
  /**
   * Creates a HiresFpgaPackage from a .eip file.
   * 
   * @param firmwareData encoded .eip file
   * @param uploadFileName name of the file which is uploaded to the monitor
   * @param numberOfDataBlocks the number of blocks in the .eip file
   * @throws InvalidDataFormatException if the data cannot be decoded or has the wrong program type
   */
  public HiresFpgaPackage(byte[] firmwareData, String uploadFileName, int numberOfDataBlocks) throws InvalidDataFormatException {
    super(firmwareData, uploadFileName, numberOfDataBlocks);
    // Replaces the two-part version set by super with both FPGA pairs. Example: version info [3,
    // 7, 1, 12] gives "3.<7 formatted> - 1.<12 formatted>".
    setVersion(getFpga1Version() + "." + FirmwarePackage.MINOR_VERSION_FORMAT.format(getFpga1Revision()) + " - " + getFpga2Version() + "." + FirmwarePackage.MINOR_VERSION_FORMAT.format(getFpga2Revision()));
  }

  @SuppressWarnings("unused")
  private HiresFpgaPackage() {
    // JPA
    super();
  }
  
  /**
   * Version info indices are fixed: 0 is the FPGA1 version, 1 is the FPGA1 revision, 2 is the
   * FPGA2 version and 3 is the FPGA2 revision.
   */
  @Transient
  public int getFpga1Revision() throws InvalidDataFormatException {
    return getEncoder().getVersionInfo().get(1);
  }

  @Transient
  public int getFpga1Version() throws InvalidDataFormatException {
    return getEncoder().getVersionInfo().get(0);
  }

  @Transient
  public int getFpga2Revision() throws InvalidDataFormatException {
    return getEncoder().getVersionInfo().get(3);
  }

  @Transient
  public int getFpga2Version() throws InvalidDataFormatException {
    return getEncoder().getVersionInfo().get(2);
  }

  @Transient
  public final byte[][] getFpgaBlocks() throws InvalidDataFormatException {
    return getEncoder().getProgramData();
  }
  
  /**
   * Makes AbstractHiresPackage reject data whose encoded type is not FPGA, and selects the
   * four-short version layout.
   */
  @Transient
  @Override
  protected final FirmwareProgramType getFirmwareProgramType() {
    return FirmwareProgramType.FPGA;
  }
  
}

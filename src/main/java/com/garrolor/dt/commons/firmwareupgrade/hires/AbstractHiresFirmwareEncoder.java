package com.garrolor.dt.commons.firmwareupgrade.hires;

import java.util.List;

/**
 * Base class implementing a few of the common encoder methods for Hires firmware.
 */
public abstract class AbstractHiresFirmwareEncoder implements HiresFirmwareEncoder {

  /**
   * Stored exactly as passed in, without copying, so callers share these lists and any change to
   * them is visible through the getters.
   */
  private final List<Long> compatibleLCDIds;
  private final FirmwareProgramType programType;
  private final List<Integer> versionInfo;
  
  /**
   * @param programType the program type
   * @param versionInfo version information for the program. Monitor and boot programs require two elements, while FPGA requires four elements
   * @param compatibleLCDIds IDs for LCD panels compatible with this firmware.
   */
  protected AbstractHiresFirmwareEncoder(FirmwareProgramType programType, List<Integer> versionInfo, List<Long> compatibleLCDIds) {
    // numberOfDataBlocks and the blob must both be set before the first getEncoder call below,
    // because the fallback decoder reads the block count and the data from them.
    this.programType = programType;
    this.versionInfo = versionInfo;
    this.compatibleLCDIds = compatibleLCDIds;
  }
  
  /**
   * The getters are final so subclasses cannot report values other than those given at
   * construction.
   */
  @Override
  public final List<Long> getCompatibleLCDIds() {
    return compatibleLCDIds;
  }
  
  @Override
  public final FirmwareProgramType getProgramType() {
    return programType;
  }
  
  @Override
  public final List<Integer> getVersionInfo() {
    return versionInfo;
  }

}

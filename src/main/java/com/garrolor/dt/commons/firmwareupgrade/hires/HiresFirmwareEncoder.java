package com.garrolor.dt.commons.firmwareupgrade.hires;

import java.util.List;

/**
 * Represents the programming data of a hires firmware packages.
 */
public interface HiresFirmwareEncoder {
  
  /**
   * Creates byte array representation of this data.
   * 
   * @return byte array representation of this data
   * @throws Exception
   *           if create file data fails
   */
  byte[] createFileData() throws Exception;
  
  /**
   * ID(s) of the LCD panels supported by this firmware.
   * @return list of IDs
   */
  List<Long> getCompatibleLCDIds();
  
  /***
   * @return type of program
   */
  FirmwareProgramType getProgramType();
  
  /**
   * @return the programData
   */
  byte[][] getProgramData();
  
  /**
   * @return the version info of the data. For monitor and boot programs it holds the major
   *         version at position 0 and the minor version at position 1; FPGA programs hold
   *         four values.
   */
  List<Integer> getVersionInfo();
}

package com.garrolor.dt.commons.firmwareupgrade.hires;

/**
 * The type of firmware stored in a firmware package.
 */
enum FirmwareProgramType {
  /**
   * The ids differ from the declaration order, so match on id and never on ordinal.
   */
  BOOT(0),
  FPGA(2),
  MONITOR(1),
  ;
  
  private final int id;
  
  private FirmwareProgramType(int id) {
    this.id = id;
  }
  
  /**
   * Returns null for an id that matches no type.
   */
  static FirmwareProgramType fromId(int id) {
    for (FirmwareProgramType type : values()) {
      if (type.id == id) {
        return type;
      }
    }
    return null;
  }
  
}

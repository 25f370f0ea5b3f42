package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.collections.BidirectionalMap;
import com.garrolor.dt.monitor.eizodt.lcd.api.DpmsMode;

/**
 * Contains configuration data for a {@link DpmsModeRegister}.
 */
public class DpmsModeRegisterProperties<PROTOCOL extends CommProtocol> extends DefaultNumberRegisterProperties {

  /**
   * Keys are raw register values and values are DpmsModes; DpmsModeRegister looks up both
   * directions, mode by value and value by mode.
   */
  private BidirectionalMap<Integer, DpmsMode> dpmsModeMapping;

  /**
   * Creates new properties for a {@link DpmsModeRegister}.
   * 
   * @param registerNumber the number of the register.
   * @param commProtocol the monitor communication protocol to use.
   * @param size the register size in bytes.
   * @param cacheable defines whether this register is cacheable.
   * @param writeable defines whether this register is writeable.
   * @param dpmsModeMapping the mapping containing the numerical values depicted by {@link Integer}
   *          and the related {@link DpmsMode}s used for power mode changing by the monitor.
   */
  public DpmsModeRegisterProperties(int registerNumber, CommProtocol commProtocol, int size, boolean cacheable, boolean writeable,
      BidirectionalMap<Integer, DpmsMode> dpmsModeMapping) {
    super(registerNumber, commProtocol, size, cacheable, writeable);
    // Stored as given; the getter returns this same instance, so later changes to the map change
    // how the register reads and writes modes.
    this.dpmsModeMapping = dpmsModeMapping;
  }

  /**
   * @return the {@link BidirectionalMap} containing all mappings between the numerical values
   *         and the related {@link DpmsMode}s.
   */
  public final BidirectionalMap<Integer, DpmsMode> getDpmsModeMapping() {
    return dpmsModeMapping;
  }

}

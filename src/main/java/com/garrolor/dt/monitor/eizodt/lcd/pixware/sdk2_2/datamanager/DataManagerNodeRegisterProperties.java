/*
 * Describes a data manager node register whose size and volatile byte count are not known in
 * advance but are fetched from the monitor when first asked for. Either getter calls initValues,
 * which selects the node by writing its register number to the MEM_DM_NODE register and then reads
 * the total and volatile sizes, so that write must come before both reads. The node is always
 * reported as available, readable and writeable.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;

public class DataManagerNodeRegisterProperties extends AbstractRegisterProperties<DataManagerProtocol> {
  private Integer size;
  private Integer numberOfVolatileBytes;
  
  public DataManagerNodeRegisterProperties(int registerNumber, DataManagerProtocol commProtocol, Integer readTimeout,
      Integer writeTimeout) {
    super(registerNumber, commProtocol, false, 800L, readTimeout, 0, writeTimeout);
  }

  public final Integer getNumberOfVolatileBytes() throws ResourceException {
    if (numberOfVolatileBytes == null) { initValues(); }
    return numberOfVolatileBytes;
  }

  @Override
  public final int getSize() throws ResourceException {
    if (size == null) { initValues(); }
    return size;
  }

  @Override
  public final boolean isAvailable() { return true; }

  @Override
  public final boolean isReadable() { return true; }

  @Override
  public final boolean isWriteable() { return true; }
  
  private Monitor getMonitor() { 
    return getCommProtocol().getMonitor();
  }
  
  /**
   * Values are cached once read; a field left null by a failed read is read again by its getter on
   * the next call.
   */
  private void initValues() throws ResourceException {
    getMonitor().getNumberRegister(RegisterIdent.MEM_DM_NODE).write(Long.valueOf(getRegisterNumber()));
    size = getMonitor().getNumberRegister(RegisterIdent.TOTAL_DM_NODE_SIZE).read().intValue();
    numberOfVolatileBytes = getMonitor().getNumberRegister(RegisterIdent.VOLATILE_DM_NODE_SIZE).read().intValue();
    // A volatile size of zero is taken to mean the whole node, e.g. size 256 with volatile 0 gives
    // 256.
    if (numberOfVolatileBytes == 0) { numberOfVolatileBytes = size; }
  }
  
} // END DataManagerNodeRegisterProperties

/*
 * Byte register for one data manager node that adds access to the node's volatile byte count on
 * top of the plain byte register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;

public class DataManagerNodeRegister extends DefaultByteRegister {
  public DataManagerNodeRegister(DataManagerNodeRegisterProperties registerProperties, RegisterIdent registerIdent) {
    super(registerProperties, registerIdent);
  }
  
  /**
   * Casts the register properties to DataManagerNodeRegisterProperties, which read the count from
   * the monitor on first call, so a register built with any other properties type fails the cast.
   */
  public final Integer getNumberOfVolatileBytes() throws ResourceException {
    DataManagerNodeRegisterProperties regProperties = (DataManagerNodeRegisterProperties)getRegisterProperties();
    return regProperties.getNumberOfVolatileBytes();
  }
} // END DataManagerNodeRegister

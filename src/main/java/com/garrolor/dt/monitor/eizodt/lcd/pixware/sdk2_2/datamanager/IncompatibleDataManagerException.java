/*
 * Checked exception signalling an incompatible data manager; it adds nothing to Exception and
 * offers the usual four constructor forms for message and cause.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager;

public class IncompatibleDataManagerException extends Exception {
  private static final long serialVersionUID = 1L;
    
  public IncompatibleDataManagerException() {}
  public IncompatibleDataManagerException(String message) { super(message); }
  public IncompatibleDataManagerException(String message, Throwable cause) { super(message, cause); }
  public IncompatibleDataManagerException(Throwable cause) { super(cause); }
  
} // END IncompatibleDataManagerException

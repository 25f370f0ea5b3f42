/*
 * Checked exception signalling that the data manager is not supported; it adds nothing to
 * Exception and offers the usual four constructor forms for message and cause.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager;

public class DataManagerNotSupportedException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public DataManagerNotSupportedException() {}
	public DataManagerNotSupportedException(String message) { super(message); }
	public DataManagerNotSupportedException(String message, Throwable cause) { super(message, cause); }
	public DataManagerNotSupportedException(Throwable cause) { super(cause); }

} // END DataManagerNotSupportedException

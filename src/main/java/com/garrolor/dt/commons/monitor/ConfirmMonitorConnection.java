package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;

public abstract class ConfirmMonitorConnection {

	/**
	 * Enum to decide with formula are used to calculate the information or test (like serial number)
	 */
	public enum Vendor {
		VENDOR_KNA,
		VENDOR_EGD,
		VENDOR_OTHER
	}
	
	/**
	 * Get the instance of a class implementing this class depended on the operating system
	 * 
	 * @return ConfirmMonitorConnection instance for the OS
	 */
	static public ConfirmMonitorConnection getInstance(){
		// Each call creates a new instance for the detected OS.
		final OSType os = OSType.detect();
		
		switch(os){
			case WINDOWS:
				return new ConfirmMonitorConnectionWindows();
			case LINUX:
				return new ConfirmMonitorConnectionLinux();
			case MACOSX:
				return new ConfirmMonitorConnectionMacOSX();
			default:
				// Any OS other than Windows, Linux and Mac OS X is rejected here.
				throw new UnsupportedOSTypeException(os);
		}
	}
	
	/**
	 * Determines whether a monitor is connected depending on the display name, the serial number of the monitor.
	 * 
	 * Depending on the OS, the check may not be supported.
	 * 
	 * @param vendor in order to calculate serial number
	 * @param monitorName in the DEVMODEW-struct on Windows
	 * @param serialNumber which is get from monitor
	 * @param displayNumber of the display to check
	 * @return true: if monitor name, serial number from connected monitor and display number from DEVMODEW-struct
	 * are equals to the specified vendor
	 */
	public abstract boolean isConnectedMonitor(Vendor vendor, String monitorName, String serialNumber,
			DisplayNumber displayNumber);

	/**
	 * Get a serial number from a monitor
	 * 
	 * @param strSerial string with the serial number in burnined memory in the EIZO EGD
	 * @return A Instance of the class "SerialNumberHx" which contains serial number in the form "Hx"
	 */
	static public SerialNumberHx getSerialNumberHxFromMonitor(String strSerial){
		SerialNumberHx serialHx = new SerialNumberHx();
		// Only the first 10 characters are read. getChars throws StringIndexOutOfBoundsException
		// if strSerial is shorter.
		char[] chSerialFromMon = new char[10];
		
		strSerial.getChars(0,chSerialFromMon.length,chSerialFromMon,0);
		try {
			// Characters 2 and 3 carry the year and month.
			serialHx.setYearChar(chSerialFromMon[2]);
			serialHx.setMonthChar(chSerialFromMon[3]);
		} catch (IllegalArgumentException ex){
			/* Invalid year or month characters are only rejected for serial numbers starting with "HX" */
			if (strSerial.startsWith("HX")){
				throw ex; 
			}
		}

		int numberFromMon =0;
		// Characters 4..9 form a six-digit decimal number, so "xxxx012345" gives 12345. A
		// non-digit there throws NumberFormatException.
		for (int index = 4; index < chSerialFromMon.length; index++){
			numberFromMon += Math.pow(10,chSerialFromMon.length - index - 1 ) * Integer.parseInt(chSerialFromMon[index]+"");
		}
		serialHx.setNumber(Integer.parseInt(numberFromMon+""));
		
		return serialHx;
	}

	/**
	 * Get a serial number from the connected monitor
	 * 
	 * @param ed EDIData containing the serial number
	 * @return A Instance of the class "SerialNumberHx" which contains serial number in the form "Hx"
	 */
	static public SerialNumberHx getSerialNumberHxFromEdid(EDIData ed){		
		SerialNumberHx serialHx = new SerialNumberHx();
		String strRawSerialFromEdid = ed.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER);
		
		// The byte is masked to 0..255 and counted from 1990, so a byte of 25 gives 2015.
		int proYear = ed.getRawData()[com.garrolor.dt.commons.edid.EDIDItem.PRODUCTION_YEAR.getPosition()] & 0xff;
		proYear += 1990;
			
		serialHx.setYear(proYear);
		// An empty serial counts as 0. Any other non-numeric text throws NumberFormatException.
		if (strRawSerialFromEdid.isEmpty()){
			strRawSerialFromEdid = "0";
		}
		serialHx.setNumber(Integer.parseInt(strRawSerialFromEdid));
		
		return serialHx;
	}
}

/*
 * Decides whether a monitor is connected on Windows by scanning the EDID-to-display map that
 * OperatingSystemDeviceInfo reports. It looks for an entry whose serial number, monitor name and
 * display number all match the arguments. The serial comparison depends on the vendor, and the
 * scan stops at the first match.
 */
package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;

import java.util.Map;

/**
 * Class to Determine whether a monitor is connected
 * on Windows
 * 
 * 
 */
public class ConfirmMonitorConnectionWindows extends ConfirmMonitorConnection {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isConnectedMonitor(Vendor vendor, String monitorName, String serialNumber,
			DisplayNumber displayNumber) {
		// A null argument gives false without querying the system.
		if(vendor == null || monitorName == null || serialNumber == null || displayNumber == null){
			return false;
		}
		boolean isConnected = false;
		
		Map<EDIData, DisplayNumber> systemEdidDataMap = OperatingSystemDeviceInfo.getInstance()
				.getOperatingSystemEdid();
		
		for(Map.Entry<EDIData, DisplayNumber> entry : systemEdidDataMap.entrySet()){
			EDIData ed = entry.getKey();
			if (ed == null){
				continue;
			}
			
			/* This formula get and compare the Monitor serial number */
			switch (vendor){
			case VENDOR_KNA:
			case VENDOR_OTHER:
				// For KNA and OTHER the serial must equal the EDID serial string exactly. The
				// names match if either one contains the other, so "ABC" matches "ABC 123".
				if (serialNumber.equals(ed.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER))){
					String edidName = ed.getMonitorName().trim();
					if ((edidName != null) 
							&& ((monitorName.indexOf(edidName) != -1)
							|| (edidName.indexOf(monitorName) != -1))
							&& displayNumber.equals(entry.getValue())){
						isConnected = true;
					}
				}
				break;
			case VENDOR_EGD:
				// serialNumber needs at least 10 characters, or getChars throws. For example,
				// digits "000123" at positions 4 to 9 decode to the number 123.
				SerialNumberHx serialHxFromMon = ConfirmMonitorConnection.getSerialNumberHxFromMonitor(serialNumber);
				SerialNumberHx serialHxFromEdid = ConfirmMonitorConnection.getSerialNumberHxFromEdid(ed);
				// The EDID year is its production-year byte plus 1990, and months are never
				// compared.
				if (serialHxFromMon.getYear() == serialHxFromEdid.getYear() 
						&& serialHxFromMon.getNumber() == serialHxFromEdid.getNumber()){
					String edidName = ed.getMonitorName().replace(" ", "");
					if ((edidName != null) 
							&& ((monitorName.indexOf(edidName) != -1)
							|| (edidName.indexOf(monitorName) != -1))
							&& displayNumber.equals(entry.getValue())){
						isConnected = true;
					}
				}
				break;
			default: 
						break;			
			}
			// Leaving the loop here keeps the first match.
			if(isConnected){
				break;
			}
		}	
		return isConnected;	
	}
}

/*
 * Finds usable ports by probing COM1 through COM255 in ascending order. It builds a temporary
 * setting for each name and keeps the names that commIsAccessible accepts.
 */
package com.garrolor.dt.comm.serialport;

import java.util.ArrayList;
import java.util.List;

public class WindowsSerialPortFactory extends AbstractSerialPortFactory {

    @Override
    protected final List<String> detectAvailableSerialPortNames() {

        List<String> availableSerialPortNames = new ArrayList<String>();
              
        for (int i = 1; i < 256; i++) {
        	
            SerialPortSetting serialPortSetting = new SerialPortSetting("COM" + i);
            
            if (commIsAccessible(serialPortSetting)) {
                availableSerialPortNames.add("COM" + i);
            }
        }

        return availableSerialPortNames;
    }
}

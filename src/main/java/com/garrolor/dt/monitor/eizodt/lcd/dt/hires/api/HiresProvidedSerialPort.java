/*
 * Serial port for the monitor's built-in measurement device. When a connection setting is adapted,
 * DDC settings get the measurement-device command bytes and HiRes USB settings get the
 * measurement-device USB feature command class. Other setting types pass through unchanged, and
 * applying a setting does nothing here.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.serialport.AbstractProvidedSerialPort;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;

public class HiresProvidedSerialPort extends AbstractProvidedSerialPort {

    
    /**
     * Creates a new serial port.
     * 
     * @param commSetting
     *            Specifies how the serial port was found.
     */
    public HiresProvidedSerialPort(ProvidedSerialPortSetting commSetting) {
        super(commSetting);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void doAdaptCommSetting(CommSetting commSetting) {
        
        if (commSetting instanceof DDCSetting) {
            DDCSetting ddcSetting = (DDCSetting) commSetting;
            // The shared instance reuses the monitor's poll, read and write commands with bit 0x80
            // set; e.g. a command 0x12 would be sent as 0x92.
            ddcSetting.setCommandBytes(HiresMdevCommandBytes.instance());
            
        } else if (commSetting instanceof HiResUsbSetting) {
            HiResUsbSetting usbSetting = (HiResUsbSetting) commSetting;
            usbSetting.setUsbFeatureCommandsClass(HiResUsbFeatureCommandsMeasurementDevice.class);
        }
    }

    @Override
    protected void onApplySetting() {
        //no op
        
    }
}

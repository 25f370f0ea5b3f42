/*
 * Serial port provided by a revision E monitor. It leaves the given comm setting unchanged. When a
 * setting is applied, it switches off the serial interface of every monitor on the same
 * communication lock, through the providing monitor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.serialport.AbstractProvidedSerialPort;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Default Implementierung für RevE Monitoren
 */
public class PixwareProvidedSerialPort extends AbstractProvidedSerialPort {

    /**
     * Konstruktor 
     * 
     * @param commSetting RS232 Einstellungen
     */
    public PixwareProvidedSerialPort(final ProvidedSerialPortSetting commSetting) {
        super(commSetting);
    }

    @Override
    protected final void doAdaptCommSetting(final CommSetting commSetting) {
        // noop
    }

    @Override
    protected final void onApplySetting() throws ResourceException {
        // The cast requires the providing device to be a PixwareSdk2RevEMonitor. With assertions
        // disabled, any other device fails here with ClassCastException.
        assert this.getProvidingDevice() instanceof PixwareSdk2RevEMonitor;
        ((PixwareSdk2RevEMonitor) this.getProvidingDevice()).setSerialInterfaceForAllMonitorsOnSameComm(false);
    }
    
}

/*
 * Persistent JPA entity describing a Nanao G5 DDC monitor connection. It names NanaoG5Lcd as its
 * device class, builds that device from itself, and supplies a provided-port setting bound to
 * NanaoG5ProvidedSerialPort.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.comm.serialport.NonCascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoDdcMonitorSetting;

import javax.persistence.Entity;

/**
 * Settings for a communication DDC Monitor.
 */
@Entity
public final class NanaoG5MonitorSetting
    extends AbstractNanaoDdcMonitorSetting {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new setting to be used with a AbstractMonitor Object.
     */
    public NanaoG5MonitorSetting() {
        super(NanaoG5Lcd.class);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.garrolor.dt.commdevice.api.CommDeviceSetting#createDevice()
     */
    @Override
    public final CommDevice<?> createDevice() {
        // Each call builds a new monitor object, whose constructor reads the USB report descriptor
        // register unless the connection is a NanaoUsbSetting.
        return new NanaoG5Lcd(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.garrolor.dt.commdevice.api.ProvidedCommPortHolder#createProvidedCommPort
     * Setting()
     */
    @Override
    public final ProvidedSerialPortSetting createProvidedCommPortSetting() {
        // Ties the NanaoG5ProvidedSerialPort class to this monitor setting.
        return new NonCascadingProvidedSerialPortSetting(
                                                         NanaoG5ProvidedSerialPort.class,
                                                         this);
    }

}

/*
 * Base persisted setting for Sequel luminance meters that limits which comm settings they accept
 * and fixes the serial line parameters. Serial port, provided serial port, USB and offline
 * settings are offered, and any SerialPortSetting handed to adaptCommSetting is forced to 9600
 * baud, no parity, one stop bit and eight data bits.
 */
package com.garrolor.dt.mdev.sequel.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.comm.usb.SequelUsbSetting;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public abstract class SequelLuminanceMeterSetting extends
		MeasurementDeviceSetting {

    protected SequelLuminanceMeterSetting(Class<? extends MeasurementDevice> commDeviceClass) {
        super(commDeviceClass);
    }

    @Override
    @Transient
    public List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {

        // A new list is built on each call, so callers may change it without affecting the
        // setting; @Transient keeps it out of persistence.
        List<Class<? extends CommSetting>> resultList
                = new ArrayList<Class<? extends CommSetting>>();

        resultList.add(SerialPortSetting.class);
        resultList.add(ProvidedSerialPortSetting.class);
        resultList.add(SequelUsbSetting.class);

        resultList.add(OfflineCommSetting.class);
        return resultList;
    }

    @Override
    protected final CommSetting adaptCommSetting(CommSetting setting) {
        // The passed object itself is changed and returned, so any configured serial values are
        // overwritten; other setting types pass through untouched.
        if (setting instanceof SerialPortSetting) {
            final SerialPortSetting serialPortSetting = (SerialPortSetting) setting;

            serialPortSetting.setBaudrate(SerialPortSetting.Baudrate._9600);
            serialPortSetting.setParity(SerialPortSetting.Parity.NO);
            serialPortSetting.setStopBits(SerialPortSetting.StopBits.ONE);
            serialPortSetting.setByteSize(SerialPortSetting.ByteSize._8);
        }

        return setting;
    }
}

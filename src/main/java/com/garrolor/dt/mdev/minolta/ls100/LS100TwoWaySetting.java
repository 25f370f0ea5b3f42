/*
 * Binds a stored JPA device setting to the two-way LS100 meter class, which writes commands as
 * well as reading replies. It uses the same fixed serial line format, 4800 baud, even parity, two
 * stop bits and 7 data bits, and also accepts serial or offline connections.
 */
package com.garrolor.dt.mdev.minolta.ls100;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public final class LS100TwoWaySetting extends MeasurementDeviceSetting {

        private static final long serialVersionUID = 1L;

        public LS100TwoWaySetting() {
                super(LS100TwoWay.class);
        }

        @Override
        protected CommSetting adaptCommSetting(CommSetting setting) {
                // Settings that are not for a serial port are returned as they came.
                if (setting instanceof SerialPortSetting) {
                        SerialPortSetting serialPortSetting = (SerialPortSetting) setting;
                        // The caller's object itself is updated, and the same instance is
                        // returned.
                        serialPortSetting.setBaudrate(SerialPortSetting.Baudrate._4800);
                        serialPortSetting.setParity(SerialPortSetting.Parity.EVEN);
                        serialPortSetting.setStopBits(SerialPortSetting.StopBits.TWO);
                        serialPortSetting.setByteSize(SerialPortSetting.ByteSize._7);
                }
                return setting;
        }

        @Override
        @Transient
        public List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
                // A fresh list is returned on every call; @Transient stops JPA from treating it as
                // a stored property.
                List<Class<? extends CommSetting>> resultList = new ArrayList<>();
                resultList.add(SerialPortSetting.class);
                resultList.add(OfflineCommSetting.class);
                return resultList;
        }

}

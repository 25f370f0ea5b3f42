/*
 * Serial port provided by a Nanao G5 monitor setting. When it adapts a DDC communication setting,
 * it installs the Mdev command bytes, enables polling, and records that a DDC setting has been
 * adapted.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.serialport.AbstractProvidedSerialPort;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;

public class NanaoG5ProvidedSerialPort extends AbstractProvidedSerialPort {

    /**
     * Starts true and is set to false by the first DDC setting adapted. Nothing resets it, so it
     * reports true only until a DDC setting has been seen.
     */
    private boolean isUsbSetting = true;

    /**
     * @see AbstractProvidedSerialPort#AbstractProvidedSerialPort(ProvidedSerialPortSetting).
     *
     * @param commSetting
     *            the defined communication setting provided by this port.
     */
    public NanaoG5ProvidedSerialPort(ProvidedSerialPortSetting commSetting) {
        super(commSetting);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.comm.common.AbstractRootCommPort#onApplySetting()
     */
    @Override
    protected void onApplySetting() {
        // can be overwritten in subclasses
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.garrolor.dt.comm.serialport.AbstractProvidedSerialPort#doAdaptCommSetting(com
     * .eizo.dt.comm.api.CommSetting)
     */
    @Override
    protected final void doAdaptCommSetting(CommSetting commSetting) {

        // Settings of any other type pass through unchanged and leave isUsbSetting as it was.
        if (commSetting instanceof DDCSetting) {
            final DDCSetting ddcSetting = (DDCSetting) commSetting;
            // The shared singleton from NanaoG5MdevCommandBytes is installed, so every adapted DDC
            // setting refers to the same object.
            ddcSetting.setCommandBytes(NanaoG5MdevCommandBytes.instance());
            ddcSetting.setPollCommandSupported(true);

            // isUsbSetting set to false
            isUsbSetting = false;

        }
    }

    public boolean isUsbSetting() {
        return isUsbSetting;
    }

}

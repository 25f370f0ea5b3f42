/*
 * OEM byte-address diagnostic protocol bound to one fixed six-byte I2C device id.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

public class DiagnosticMessagesProtocolAd9888 extends DiagnosticMessageProtocolOEMByteAddress {

    /**
     * Passed unchanged as the device id to the protected parent constructor.
     */
    private static final Byte[] SE215_BUS_ID_AD9888 = {(byte) 0x41, (byte) 0x44, (byte) 0x39, (byte) 0x38, (byte) 0x38, (byte) 0x38};

    public DiagnosticMessagesProtocolAd9888(AbstractPixwareSdk2Monitor monitor) {
        super(monitor, SE215_BUS_ID_AD9888);
    }

}

/*
 * OEM byte-address diagnostic protocol bound to one fixed six-byte I2C device id.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

public class DiagnosticMessagesProtocolX98023 extends DiagnosticMessageProtocolOEMByteAddress {

    /**
     * Passed unchanged as the device id to the protected parent constructor.
     */
    private static final Byte[] SE215_BUS_ID_AD9888 = {(byte) 0x58, (byte) 0x39, (byte) 0x38, (byte) 0x30, (byte) 0x32, (byte) 0x33};

    public DiagnosticMessagesProtocolX98023(AbstractPixwareSdk2Monitor monitor) {
        super(monitor, SE215_BUS_ID_AD9888);
    }

}

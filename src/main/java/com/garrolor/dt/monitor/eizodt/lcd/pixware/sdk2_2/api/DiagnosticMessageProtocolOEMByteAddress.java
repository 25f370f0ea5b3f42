/*
 * Diagnostic protocol for the SDK2 OEM byte-address read and write types. It also passes an I2C
 * device id to the base class, which defaults to EMPTY_DEVICE_ID.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractDiagnosticMessageProtocol;

public class DiagnosticMessageProtocolOEMByteAddress extends AbstractSdk2DiagnosticMessageProtocol {

    public DiagnosticMessageProtocolOEMByteAddress(AbstractPixwareSdk2Monitor monitor) {
        this(monitor, AbstractDiagnosticMessageProtocol.EMPTY_DEVICE_ID);
    }

    /**
     * Protected so subclasses can fix the device id, as the AD9888 and X98023 protocols do.
     */
    protected DiagnosticMessageProtocolOEMByteAddress(AbstractPixwareSdk2Monitor monitor, Byte[] i2cDeviceId) {
        super(monitor, Sdk2DiagnosticType.OEM_READ_BYTE_ADDRESS, Sdk2DiagnosticType.OEM_WRITE_BYTE_ADDRESS, i2cDeviceId);
    }

}

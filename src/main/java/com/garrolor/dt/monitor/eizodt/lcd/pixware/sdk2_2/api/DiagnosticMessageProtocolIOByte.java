/*
 * Diagnostic protocol that gives its base class the SDK2 byte-sized IO read and write types; the
 * class adds only this constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

public class DiagnosticMessageProtocolIOByte extends AbstractSdk2DiagnosticMessageProtocol {

    public DiagnosticMessageProtocolIOByte(AbstractPixwareSdk2Monitor monitor) {
        super(monitor, Sdk2DiagnosticType.IO_READ_BYTE, Sdk2DiagnosticType.IO_WRITE_BYTE);
    }

}

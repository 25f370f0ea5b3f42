/*
 * Diagnostic protocol that gives its base class the SDK2 OEM byte-block read and write types; the
 * class adds only this constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

public class DiagnosticMessageProtocolOEMByteBlock extends AbstractSdk2DiagnosticMessageProtocol {

    public DiagnosticMessageProtocolOEMByteBlock(AbstractPixwareSdk2Monitor monitor) {
        super(monitor, Sdk2DiagnosticType.OEM_READ_BYTE_BLOCK, Sdk2DiagnosticType.OEM_WRITE_BYTE_BLOCK);
    }

}

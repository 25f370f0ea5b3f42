/*
 * Diagnostic protocol that gives its base class the SDK2 OEM word-address read and write types;
 * the class adds only this constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

public class DiagnosticMessageProtocolOEMWordAddress extends AbstractSdk2DiagnosticMessageProtocol {

    public DiagnosticMessageProtocolOEMWordAddress(AbstractPixwareSdk2Monitor monitor) {
        super(monitor, Sdk2DiagnosticType.OEM_READ_WORD_ADDRESS, Sdk2DiagnosticType.OEM_WRITE_WORD_ADDRESS);
    }

}

/*
 * Diagnostic protocol that gives its base class the SDK2 OEM word-block read and write types; the
 * class adds only this constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

public class DiagnosticMessageProtocolOEMWordBlock extends AbstractSdk2DiagnosticMessageProtocol {

    public DiagnosticMessageProtocolOEMWordBlock(AbstractPixwareSdk2Monitor monitor) {
        super(monitor, Sdk2DiagnosticType.OEM_READ_WORD_BLOCK, Sdk2DiagnosticType.OEM_WRITE_WORD_BLOCK);
    }

}

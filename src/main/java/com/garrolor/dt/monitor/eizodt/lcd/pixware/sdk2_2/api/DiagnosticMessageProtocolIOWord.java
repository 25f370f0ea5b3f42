/*
 * Diagnostic protocol that gives its base class the SDK2 word-sized IO read and write types; the
 * class adds only this constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

public class DiagnosticMessageProtocolIOWord extends AbstractSdk2DiagnosticMessageProtocol {

    public DiagnosticMessageProtocolIOWord(AbstractPixwareSdk2Monitor monitor) {
        super(monitor, Sdk2DiagnosticType.IO_READ_WORD, Sdk2DiagnosticType.IO_WRITE_WORD);
    }

}

/*
 * Diagnostic protocol that gives its base class the SDK2 word-sized memory read and write types;
 * the class adds only this constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

public class DiagnosticMessageProtocolMemWord extends AbstractSdk2DiagnosticMessageProtocol {

    public DiagnosticMessageProtocolMemWord(AbstractPixwareSdk2Monitor monitor) {
        super(monitor, Sdk2DiagnosticType.MEMORY_READ_WORD, Sdk2DiagnosticType.MEMORY_WRITE_WORD);
    }

}

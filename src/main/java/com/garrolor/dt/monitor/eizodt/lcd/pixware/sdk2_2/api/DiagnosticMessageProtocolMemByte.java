/*
 * Diagnostic protocol that gives its base class the SDK2 byte-sized memory read and write types;
 * its constructor accepts any PixwareMonitor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

public class DiagnosticMessageProtocolMemByte extends AbstractSdk2DiagnosticMessageProtocol {

    public DiagnosticMessageProtocolMemByte(PixwareMonitor monitor) {
        super(monitor, Sdk2DiagnosticType.MEMORY_READ_BYTE, Sdk2DiagnosticType.MEMORY_WRITE_BYTE);
    }

}

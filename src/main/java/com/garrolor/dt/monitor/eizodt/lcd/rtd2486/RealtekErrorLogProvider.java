/*
 * Reads and clears the device error log over the hi-res protocol. getErrorLog() first reads a size
 * word that packs the entry count and entry size, then fetches each entry by index and decodes it
 * into a RealtekErrorLogItem; clearErrorLog() sends a single one-byte command.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLog;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLogItem;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLogProvider;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;

public class RealtekErrorLogProvider implements ErrorLogProvider {
    
    private final EizoDtHiResProtocol commProtocol;
    private final Reader.Read<Integer> errorLogSizeReader;

    private static class RealtekErrorLogItem extends ErrorLogItem {
        private final int errorCode;
        private final int workingHours;
        private final int errorCount;
        
        /**
         * Fields are big-endian, the ByteBuffer.wrap default: 2 bytes of working hours, 2 bytes of
         * error code, then 1 byte of count, so fewer than 5 bytes throws BufferUnderflowException.
         */
        RealtekErrorLogItem(byte[] rawData) {
            ByteBuffer buffer = ByteBuffer.wrap(rawData);
            this.workingHours = buffer.getShort() & 0xFFFF;
            this.errorCode = buffer.getShort() & 0xFFFF;
            this.errorCount = buffer.get() & 0xFF;
        }
        
        @Override
        public String getAsString() {
            // The stored count is shown plus one, e.g. code 0x12, 300 hours and count 2 print as
            // 0x0012 [300h, 3x].
            return String.format("0x%04x [%sh, %sx]", this.errorCode, this.workingHours, this.errorCount + 1);
        }
        
        @Override
        public String toString() {
            return getAsString();
        }
    }

    RealtekErrorLogProvider(EizoDtHiResProtocol commProtocol, Reader.Read<Integer> errorLogSizeReader) {
        this.commProtocol = commProtocol;
        this.errorLogSizeReader = errorLogSizeReader;
    }
    
    @Override
    public final void clearErrorLog() throws ResourceException {
        commProtocol.generalCommand(new byte[]{(byte) 0x20}, 500);
    }
    
    @Override
    public final ErrorLog getErrorLog() throws ResourceException {
        ErrorLog errorLog = new ErrorLog();
        
        try {
            Integer value = errorLogSizeReader.read();
            // Bits 8 to 15 give the entry count and bits 0 to 7 the entry size; e.g. 0x0A05 gives
            // 10 entries of 5 bytes each.
            int numberOfElements = (value >> 8) & 0xFF;
            int sizeOfElement = value & 0xFF;
            
            for (int i = 0; i < numberOfElements; i++) {
                byte[] errorData = commProtocol.readCommand(new byte[]{(byte) 0x1F, (byte) i}, 
                        (byte) sizeOfElement, 30);
                errorLog.add(new RealtekErrorLogItem(errorData));
            }
            
            return errorLog;
        } catch (IOException ex) {
            throw new ResourceException(ex);
        }
    }
    
}

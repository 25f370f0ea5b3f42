/*
 * Moves byte arrays of any length to and from the device, splitting each transfer into frames of
 * at most 200 bytes. Each frame is the factory's command bytes, a 16-bit start offset in
 * RealtekMonitor.BYTE_ORDER and a one-byte block length, with the payload appended for writes.
 * Reads issue one readCommand per block and stitch the replies together; writes issue one
 * generalCommand per block.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Function;

class RealtekDataTransferHandler<COMMAND> {
    
    /**
     * Each block carries at most BUFFER_SIZE minus the command length minus 3 header bytes, e.g.
     * 195 bytes for a 2-byte command.
     */
    private static final int BUFFER_SIZE = 200;
    
    private final Function<COMMAND, byte[]> commandByteFactory;
    private final EizoDtHiResProtocol commProtocol;

    RealtekDataTransferHandler(EizoDtHiResProtocol commProtocol, 
            Function<COMMAND, byte[]> commandByteFactory) {
        this.commProtocol = commProtocol;
        this.commandByteFactory = commandByteFactory;
    }
    
    final byte[] readData(COMMAND command, int length, int offset) throws IOException {
        return readData(command, length, offset, 30);
    }
    
    final byte[] readData(COMMAND command, int length, int offset, int baseTimeout) throws IOException {
        // A length of 0 skips the loop and returns an empty array without talking to the device.
        byte[] data = new byte[length];
        byte[] baseCommand = commandByteFactory.apply(command);
        int remaining = length;
        int blockSize;
        
        ByteBuffer cmdBuffer = ByteBuffer.allocate(baseCommand.length + 3);
        cmdBuffer.order(RealtekMonitor.BYTE_ORDER);
        cmdBuffer.put(baseCommand);
        
        while (remaining > 0) {
            cmdBuffer.position(baseCommand.length);
            blockSize = Math.min(BUFFER_SIZE - baseCommand.length - 3, remaining);
            
            // Device offset of this block; e.g. length 400, offset 100 and a 2-byte command give
            // blocks of 195, 195 and 10 bytes at 100, 295 and 490.
            int blockOffset = length - remaining + offset;
            
            cmdBuffer.putShort((short) blockOffset);
            cmdBuffer.put((byte) blockSize);
            
            if (length > BUFFER_SIZE)
                LogHelper.info(this, "Reading %s/%s", data.length - remaining + blockSize, data.length);
            
            // Timeout grows by one unit per ten bytes, e.g. 30 + 195/10 = 49; the reply must hold
            // at least blockSize bytes, or the copy below throws.
            byte[] response = commProtocol.readCommand(cmdBuffer.array(), (byte) blockSize, 
                    baseTimeout + blockSize/10);
            
            System.arraycopy(response, 0, data, blockOffset - offset, blockSize);
            
            remaining -= blockSize;
        }
        
        return data;
    }

    final void writeData(COMMAND command, byte[] data, int offset) throws IOException {
        writeData(command, data, offset, 30);
    }
    
    final void writeData(COMMAND command, byte[] data, int offset, int baseTimeout) throws IOException {
        byte[] baseCommand = commandByteFactory.apply(command);
        int remaining = data.length;
        int blockSize;
        
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        buffer.order(RealtekMonitor.BYTE_ORDER);
        buffer.put(baseCommand);
        
        while (remaining > 0) {
            buffer.position(baseCommand.length);
            blockSize = Math.min(BUFFER_SIZE - baseCommand.length - 3, remaining);
            int dataOffset = data.length - remaining;
            int blockOffset = dataOffset + offset;

            buffer.putShort((short) (blockOffset));
            buffer.put((byte) blockSize);
            buffer.put(data, dataOffset, blockSize);
            
            if (data.length > BUFFER_SIZE)
                LogHelper.info(this, "Writing %s/%s", data.length - remaining + blockSize, data.length);

            // Only the bytes up to the buffer position are sent, so leftovers from a longer
            // earlier block stay out of the frame.
            commProtocol.generalCommand(buffer.array(), 0, buffer.position(), 
                    baseTimeout + blockSize/10);
            
            remaining -= blockSize;
        }
    }
    
}

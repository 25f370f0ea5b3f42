package com.garrolor.dt.commons.i2c;

import java.io.IOException;

/**
 * This is an interface, providing i2c bus communication.
 */
public interface I2cBus {

    /**
     * Write a list of buffers.
     * @param i2cAddress address on bus
     * @param buffers an array of buffers that is written in sequence
     * @throws IOException in case of any problems during communication
     */
    public void write(int i2cAddress, byte[]... buffers) throws IOException;

    /**
     * Writes <code>writeNumBytes</code> bytes of <code>writeData</code> starting at <code>writeOffset</code> and then
     * reads <code>readNumBytes</code> bytes into <code>readBuffer</code>.
     */
    public void writeRead(int i2cAddress, byte[] readBuffer, int readNumBytes, byte[] writeData,
            int writeOffset, int writeNumBytes) throws IOException;

    /**
     * Gets the ID of this bus as used when creating a bus.
     */
    public String getPortId();
}

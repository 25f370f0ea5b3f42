package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.monitor.api.CommProtocol;

import java.io.IOException;

/**
 * Defines communication protocol for high resolution monitor register read and write operations that require sending HiRes
 * specific messages.
 */
public interface HiresCommProtocol extends CommProtocol {
    /** Defines criteria used to check Intel Hex file load data. */
    enum UseChecksum {
        /** Intel Hex file specific way of error detecting. */
        INTEL_HEX_FILE,

        /** no error detecting is used */
        NONE
    }

    /**
     * Sends general command to monitor.
     *
     * @param data bytes to be sent
     * @param offset the start offset in array data at which the data is read
     * @param length the number of bytes to send
     * @param timeout timeout for sending command in milliseconds, <code>null</code> for default timeout
     * @throws IOException if sending command failed
     */
    void generalCommand(byte[] data, int offset, int length, Integer timeout) throws IOException;

    /**
     * Sends the whole command array to monitor.
     *
     * @param command the command to send
     * @param timeout timeout for sending command in milliseconds, <code>null</code> for default
     * @throws IOException if sending request to the monitor failed
     */
    default void generalCommand(final byte[] command, final Integer timeout) throws IOException {
        // Sends the whole array, from offset 0 to command.length. The command must therefore be
        // non-null, because its length is read before anything is sent, and a null timeout selects
        // the default. For example, a 5-byte command is sent as offset 0 and length 5.
        generalCommand(command, 0, command.length, timeout);
    }

    /**
     * Reads block data from the monitor.
     *
     * @param address defines the address where to read
     * @param length define the length of data to read
     * @param useChecksum defines the type of checksum used in the data transfer
     * @return the data read
     * @throws IOException if reading data failed
     */
    byte[] readBlock(byte[] address, int length, UseChecksum useChecksum) throws IOException;

    /**
     * Reads data from monitor that uses HiRes Boot Program.
     *
     * @param command the command to send
     * @param expectedLength minimum number of bytes expected to receive
     * @param timeout timeout for sending command in milliseconds, <code>null</code> to use default timeout
     * @return the response from the {@link HiresLCD}
     * @throws IOException if failed to send command or fetch response
     */
    byte[] readCommand(byte[] command, byte expectedLength, Integer timeout) throws IOException;

    /**
     * Writes block data to monitor.
     *
     * @param address the destination address for writing data
     * @param data the bytes to be written
     * @throws IOException if writing block failed
     */
    void writeBlock(byte[] address, byte[] data) throws IOException;
}

package com.garrolor.dt.commons.spi;

import com.garrolor.dt.commons.io.ByteSequence;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents an SPI bus interface.
 */
public interface SpiBus {

    /**
     * Writes the data provided via the {@code writeBuffer} to the connect SPI device and receives up to
     * {@code numberOfBytesToRead} bytes.
     * 
     * @param slaveNumber
     *            if there are multiple SPI devices connected this value specifies the slave
     *            number/address to communicate with.
     * @param numberOfBytesToRead
     *            number of bytes to read back from the SPI slave.
     * @param outputStream
     *            the {@link OutputStream} that will receive the output from the SPI slave. If
     *            <code>null</code>, no output will actually be processed, though
     *            <code>numberOfBytesToRead</code> are still received from the SPI slave.
     * @param writeBuffer
     *            all bytes from this stream will be written to the SPI slave. When this method
     *            returns, all bytes to write have been consumed from the buffer.
     * @throws IOException
     *             i/o error.
     */
    void writeRead(int slaveNumber, int numberOfBytesToRead, OutputStream outputStream, ByteSequence writeBuffer)
            throws IOException;
}

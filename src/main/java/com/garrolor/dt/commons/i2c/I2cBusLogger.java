/*
 * Decorates another I2cBus and prints each transaction to a PrintStream. The line is printed
 * before the call is forwarded to the delegate, so a request is logged even when the delegate then
 * fails. Address and data are printed in hex. An IOException from the delegate is printed as an
 * ERROR line and rethrown unchanged.
 */
package com.garrolor.dt.commons.i2c;

import com.garrolor.dt.commons.lang.StringHelper;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Prints all traffic of a delegate bus to a stream.
 */
public class I2cBusLogger implements I2cBus {
    private final PrintStream stream;
    private final I2cBus delegate;

    public I2cBusLogger(I2cBus delegate, PrintStream stream) {
        this.delegate = delegate;
        this.stream = stream;
    }

    @Override
    public final String getPortId() {
        return this.delegate.getPortId();
    }

    @Override
    public final void write(int i2cAddress, byte[]... buffers) throws IOException {
        // All buffers go on one ">>" line, each followed by ", ", and they are forwarded together
        // in a single delegate call.
        stream.printf(">> 0x%02X:", i2cAddress);
        for (byte[] buffer : buffers) {
            stream.printf("%s, ", StringHelper.toHexString(buffer));
        }
        stream.printf("%n");
        try {
            delegate.write(i2cAddress, buffers);
        } catch (IOException e) {
            stream.printf("\tERROR: %s\n", e.getMessage());
            throw e;
        }
    }

    @Override
    public final void writeRead(int i2cAddress, byte[] readBuffer, int readNumBytes, byte[] writeData, int writeOffset,
            int writeNumBytes) throws IOException {
        // Only the slice writeData[writeOffset, writeOffset + writeNumBytes) is logged, matching
        // what the delegate sends.
        stream.printf(">> 0x%02X: %s\n", i2cAddress,
                        StringHelper.toHexString(Arrays.copyOfRange(writeData, writeOffset, writeOffset + writeNumBytes)));
        try {
            delegate.writeRead(i2cAddress, readBuffer, readNumBytes, writeData, writeOffset, writeNumBytes);
        } catch (IOException e) {
            stream.printf("\tERROR: %s\n", e.getMessage());
            throw e;
        } finally {
            // Runs in finally, so after a failed transfer the "<<" line shows whatever readBuffer
            // then holds; write-only calls pass null and print no "<<" line.
            if (readBuffer != null) {
                stream.printf("<< 0x%02X:  %s\n", i2cAddress, StringHelper.toHexString(readBuffer));
            }
        }
    }
}

/*
 * Wraps EDID access over an i2c bus as a ReadWritable at a chosen bus address, or at 0xA0 by
 * default. Reading sends a one-byte start offset of zero and then reads one 128-byte block in a
 * single writeRead transaction. Writing sends the same 128 bytes as sixteen 8-byte chunks. Each
 * chunk is prefixed with its own offset, and the writer pauses briefly after each chunk.
 */
package com.garrolor.dt.commons.i2c;

import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.IOException;

/**
 * Various tools for handling the Extended Display Identification Data (EDID) provided over i2c.
 */
public final class EdidUtils {
    /** Default i2c address for extended display identification data (EDID). */
    public static final int DEFAULT_EDID_I2C_ADDRESS = 0xA0;

    private EdidUtils() {
    }

    public static ReadWritable<byte[], I2cBus> createEdidReadWritable() {
        return createEdidReadWritable(EdidUtils.DEFAULT_EDID_I2C_ADDRESS);
    }

    /**
     * @return Returns a {@link ReadWritable} that encapsulates reading and writing of EDID data.
     */
    public static ReadWritable<byte[], I2cBus> createEdidReadWritable(final int i2cBusAddress) {
        return new ReadWritable<byte[], I2cBus>() {
            // Both read and write handle exactly this one block; read always returns a new
            // 128-byte array.
            private static final int EDID_BLOCK_SIZE = 128;
            // Never modified, so the single command byte is always 0 and every read starts at EDID
            // offset 0.
            private final byte[] readCommand = new byte[1];

            @Override
            public byte[] read(I2cBus i2cBus) throws IOException {
                byte[] data = new byte[EDID_BLOCK_SIZE];
                // Writes readCommand[0..1) as the offset, then reads EDID_BLOCK_SIZE bytes into
                // data.
                i2cBus.writeRead(i2cBusAddress, data, EDID_BLOCK_SIZE, readCommand, 0, 1);
                return data;
            }

            @Override
            public void write(I2cBus i2cBus, byte[] edid) throws IOException, IllegalArgumentException {
                // Byte 0 holds the target offset and bytes 1..8 hold the eight data bytes for that
                // offset.
                byte[] dataBlock = new byte[9];
                for (int i = 0; i < 0x10; i++) {
                    // Offsets run 0, 8, ..., 120; for example i=15 gives 120 and copies
                    // edid[120..127], so edid needs at least 128 bytes or arraycopy throws
                    // IndexOutOfBoundsException.
                    final byte position = (byte) (i * 8);
                    System.arraycopy(edid, position, dataBlock, 1, dataBlock.length - 1);
                    dataBlock[0] = position;
                    i2cBus.writeRead(i2cBusAddress, null, 0, dataBlock, 0, dataBlock.length);
                    try {
                        // Waits 5 ms after every chunk; an interrupt is only logged, and the loop
                        // still sends the remaining chunks.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        LogHelper.warn(this, "We got interrupted when writing EDID - trying to finish...");
                    }
                }
            }
        };
    }
}

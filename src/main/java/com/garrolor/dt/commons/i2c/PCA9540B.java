/*
 * Selects a channel on an i2c multiplexer by writing a single control byte to its address in a
 * write-only writeRead.
 */
package com.garrolor.dt.commons.i2c;

import java.io.IOException;

public class PCA9540B {
    private static final byte[] SELECT_CHANNEL = new byte[] { 0x04, 0x05 };

    private final I2cBus i2cBus;
    private final int address;

    public PCA9540B(I2cBus i2cBus, int address) {
        this.i2cBus = i2cBus;
        this.address = address;
    }

    public final void selectChannel(int channelNumber) throws IOException {
        // channelNumber indexes SELECT_CHANNEL, so channel 0 sends 0x04 and channel 1 sends 0x05.
        this.i2cBus.writeRead(this.address, null, 0, SELECT_CHANNEL, channelNumber, 1);
    }
}

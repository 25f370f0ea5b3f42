package com.garrolor.stubs.device;

/**
 * Stand-in for the devices on one DDC/I2C bus.
 */
public interface I2cDevice {

    /**
     * One transfer on the bus: the bytes are written to the device at the 8-bit address, then the
     * read buffer is filled from it.
     *
     * @param address 8-bit bus address (write address)
     * @param write bytes to write, may be null or empty
     * @param read buffer to fill, may be null or empty
     * @return false if no device acknowledges the address
     */
    boolean transfer(int address, byte[] write, byte[] read);

    /**
     * @return the desktop rectangle x, y, width, height the bus's display shows
     */
    default int[] screenRectangle() {
        return new int[] { 0, 0, 1920, 1200 };
    }
}

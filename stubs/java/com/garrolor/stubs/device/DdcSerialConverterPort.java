package com.garrolor.stubs.device;

import java.util.Arrays;

/**
 * Stand-in for a DDC-to-RS-232 converter sitting on a monitor's DDC bus at I2C address 0x30, next
 * to the monitor's own addresses (handed on to the given bus). Its channel: 0x21 writes the bytes
 * to the serial line, 0x22 reads one byte, the count of bytes received from the serial line, 0x20
 * reads them, 0x23, 0x24 and 0x25 set 115200, 19200 or 9600 baud. The line leads to a Pixware
 * monitor's operation protocol (packet: magic 0xEFBE, type, length, CRC16, then op type, op
 * number, target, value); it answers a turbo SET operation, the one the DDC sample sends, with
 * nothing, so the count stays 0 and a read finds no bytes.
 */
public class DdcSerialConverterPort implements I2cDevice {

    public static final int ADDRESS = 0x30;

    private static final int READ = 0x20;

    private static final int WRITE = 0x21;

    private static final int POLL = 0x22;

    private static final int BAUD_115200 = 0x23;

    private static final int BAUD_9600 = 0x25;

    private final I2cDevice monitor;

    /**
     * @param monitor the monitor's devices at the other addresses of the bus
     */
    public DdcSerialConverterPort(I2cDevice monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean transfer(int address, byte[] write, byte[] read) {
        if (address != ADDRESS) {
            return monitor.transfer(address, write, read);
        }
        final int command = write != null && write.length > 0 ? write[0] & 0xff : -1;
        if (command == POLL || command == READ) {
            // nothing received from the serial line
            if (read != null) {
                Arrays.fill(read, (byte) 0);
            }
            return true;
        }
        return command == WRITE || (command >= BAUD_115200 && command <= BAUD_9600);
    }

    @Override
    public int[] screenRectangle() {
        return monitor.screenRectangle();
    }
}

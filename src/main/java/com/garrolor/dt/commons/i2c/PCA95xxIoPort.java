package com.garrolor.dt.commons.i2c;

import java.io.IOException;

/**
 * Pin access for PCA9536 (one port) and PCA9555 (two ports); port indexes ports and pin selects
 * bit 0..7.
 */
public final class PCA95xxIoPort {
    /** One port of a PCA95xx node. */
    static class Port {
        /**
         * This is an inner class, so it uses the enclosing Port's bus and address. Each register
         * reuses its own buffers, so calls on one Port must not overlap.
         */
        private class PortRegister {
            private final byte[] readBuffer = new byte[1];
            private final byte[] writeBuffer = new byte[2];

            PortRegister(int registerNumber) {
                // The register number is the first byte of every transfer.
                writeBuffer[0] = (byte) registerNumber;
            }

            byte read() throws IOException {
                // Sends only the register number, then reads one byte.
                i2cBus.writeRead(i2cAddress, readBuffer, 1, writeBuffer, 0, 1);
                return readBuffer[0];
            }

            void write(byte value) throws IOException {
                writeBuffer[1] = value;
                i2cBus.write(i2cAddress, writeBuffer);
            }
        }

        private final int i2cAddress;
        private final I2cBus i2cBus;
        private final PortRegister inputRegister;
        private final PortRegister outputRegister;
        private final PortRegister configurationRegister;

        Port(int i2cAddress, I2cBus i2cBus, int inputRegisterNumber, int outputRegisterNumber, int configurationRegisterNumber) {
            this.i2cAddress = i2cAddress;
            this.i2cBus = i2cBus;
            this.configurationRegister = new PortRegister(configurationRegisterNumber);
            this.inputRegister = new PortRegister(inputRegisterNumber);
            this.outputRegister = new PortRegister(outputRegisterNumber);
        }

        boolean isHigh(int pinNumber) throws IOException {
            return read(pinNumber, this.inputRegister);
        }

        final boolean isOutput(int pinNumber) throws IOException {
            // A set configuration bit means input, so the result is negated; setOutput writes the
            // inverse the same way.
            return !read(pinNumber, this.configurationRegister);
        }

        void setHigh(boolean isHigh) throws IOException {
            write(isHigh, this.outputRegister);
        }

        void setHigh(boolean isHigh, int pinNumber) throws IOException {
            // Writes the whole register. True drives only pinNumber high and all other pins low;
            // false drives every pin low.
            writeExclusive(isHigh, pinNumber, this.outputRegister);
        }

        final void setOutput(boolean isOutput) throws IOException {
            write(!isOutput, this.configurationRegister);
        }

        void setOutput(boolean isOutput, int pinNumber) throws IOException {
            write(!isOutput, pinNumber, this.configurationRegister);
        }

        private boolean read(int pinNumber, PortRegister reg) throws IOException {
            int val = reg.read();
            if ((val & (1 << pinNumber)) != 0x00) {
                return true;
            }
            return false;
        }

        /**
         * Read-modify-write, so the other seven bits keep their value. For pinNumber 7 the bitmask
         * is (byte) 0x80, and the byte cast keeps the result within 8 bits.
         */
        private void write(boolean add, int pinNumber, PortRegister reg) throws IOException {
            int prevVal = reg.read();
            byte bitmask = (byte) (1 << pinNumber);
            reg.write((byte) (add ? prevVal | bitmask : prevVal & ~bitmask));
        }

        private void write(boolean set, PortRegister reg) throws IOException {
            // 0xFF or 0x00 applies to all eight pins at once.
            reg.write(set ? (byte) 0xFF : (byte) 0x00);
        }

        private void writeExclusive(boolean set, int pinNumber, PortRegister reg) throws IOException {
            reg.write(set ? ((byte) (1 << pinNumber)) : ((byte) 0x00));
        }
    }

    private final Port[] ports;

    private PCA95xxIoPort(Port... ports) {
        this.ports = ports;
    }

    /** Create a new PCA9536 IO provider at a given address. */
    public static PCA95xxIoPort createPCA9536(final I2cBus i2cBus, final int i2cAddress) {
        // Register numbers are input, output and configuration, in the order of the Port
        // constructor.
        return new PCA95xxIoPort(new Port(i2cAddress, i2cBus, 0x00, 0x01, 0x03));
    }

    /** Create a new PCA9555 IO provider at a given address. */
    public static PCA95xxIoPort createPCA9555(final I2cBus i2cBus, final int i2cAddress) {
        // Gives port 0 and port 1; any other port index throws ArrayIndexOutOfBoundsException.
        return new PCA95xxIoPort(new Port(i2cAddress, i2cBus, 0x00, 0x02, 0x06),
                new Port(i2cAddress, i2cBus, 0x01, 0x03, 0x07));
    }

    /** Get the state of a pin (High = true, Low = false). */
    public boolean isHigh(int port, int pin) throws IOException {
        return ports[port].isHigh(pin);
    }

    /** Get the state of a pin type (Output = true, Input = false). */
    public boolean isOutput(int port, int pin) throws IOException {
        return ports[port].isOutput(pin);
    }

    /** Configure all pins of port <code>port</code> to High (true) or Low (false). */
    public void setHigh(int port, boolean isHigh) throws IOException {
        ports[port].setHigh(isHigh);
    }

    /** Configure pin <code>pin</code> of port <code>port</code> to High (true) or Low (false). */
    public void setHigh(int port, int pin, boolean isHigh) throws IOException {
        ports[port].setHigh(isHigh, pin);
    }

    /** Configure all pins of port <code>port</code> as Output (true) or Input (false). */
    public void setOutput(int port, boolean isOutput) throws IOException {
        ports[port].setOutput(isOutput);
    }

    /** Configure pin <code>pin</code> of port <code>port</code> as Output (true) or Input (false). */
    public void setOutput(int port, int pin, boolean isOutput) throws IOException {
        ports[port].setOutput(isOutput, pin);
    }
}

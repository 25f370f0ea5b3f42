package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.edid.Constants;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Abstract type for I2C access devices.
 */
public abstract class AbstractI2cAccess implements I2cAccess {

    /** State of SDA */
    enum SDA_STATE {
        /** SDA unknown */
        DEFAULT,
        /** SDA high */
        HIGH,
        /** SDA low */
        LOW
    }

    /** State of SDA */
    private SDA_STATE sdaState = SDA_STATE.DEFAULT;

    /**
     * Reads EDID data from given slave address 0xA0 of connected monitor. It reads 128 bytes.
     * 
     * @param slaveByteDelay delay in micro seconds between sending and receiving byte from slave
     * @return EDID data from slave address 0xA0
     * @throws ResourceException if fails to read EDID data
     */
    @Override
    public final EDIData readEdid(int slaveByteDelay) throws ResourceException {
        // 128 bytes is one EDID block. The single write byte is 0, sent before the read, so
        // reading begins at offset 0.
        byte[] readData = new byte[Constants.EDID_SIZE];
        byte[] writeData = new byte[1];
        readWrite((byte)0xa0, writeData, readData, slaveByteDelay);
        return new EDIData(readData);
    }

    @Override
    public final void readWrite(byte address, byte[] writeData, byte[] readData, int slaveByteDelay)
            throws ResourceException {
        // Any failure resets the bus so the next transfer starts from released lines, then
        // rethrows. If reset itself throws, its exception replaces the original.
        try {
            doReadWrite(address, writeData, readData, slaveByteDelay);
        } catch (ResourceException e) {
            reset();
            throw e;
        }
    }

    @Override
    public final void reset() throws ResourceException {
        // reset I2C interface
        int retry;
        setSclHigh();
        setSdaHigh();
        // SDA low -> error
        retry = 20;
        // A slave caught mid-byte can hold SDA low. Up to 20 SCL pulses, 6 us low and 6 us high
        // each, let it shift out its bits and release SDA.
        while ((!getSda()) && (retry-- > 0)) {
            // clock SCL to release a blocked SDA
            microSleep(6);
            setSclLow();
            microSleep(6);
            setSclHigh();
        } // while
        if (!getSda()) {
            throw new ResourceException("reset - Bus is blocked");
        }
    }

    @Override
    public final void testLines() {
        try {
            boolean valueSda = getSda();
            boolean value;
            setSda(false);
            value = getSda();
            setSda(true);
            value = getSda();
            setSda(false);
            value = getSda();
            setSda(valueSda);

            boolean valueScl = getScl();
            setScl(false);
            value = getScl();
            setScl(true);
            value = getScl();
            setScl(false);
            value = getScl();
            setScl(valueScl);
        } catch (ResourceException e) {
            // do nothing
        }
    }

    /**
     * Returns state of SCL line. 
     * 
     * <b>REMARK: implementation should handle edge-detection</b>
     * 
     * @return true for high level and false for low level 
     * @throws ResourceException if fails
     */
    protected abstract boolean getScl() throws ResourceException;

    /**
     * Returns state of SDA line. 
     * 
     * <b>REMARK: implementation should handle edge-detection</b>
     * 
     * @return true for high level and false for low level 
     * @throws ResourceException if fails
     */
    protected abstract boolean getSda() throws ResourceException;

    /**
     * Sets state of SCL line.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @param high true is high level, false is low level
     * @throws ResourceException if fails
     */
    protected abstract void setScl(boolean high) throws ResourceException;

    /**
     * Sets state of SDA line.
     * <p> Note: DDC bus has an open collector structure with pull-up
     * resistors. High state is driven by the pull-up while low state is driven by the hardware.
     * 
     * @param high true is high level, false is low level
     * @throws ResourceException if fails
     */
    protected abstract void setSda(boolean high) throws ResourceException;

    //
    // private section
    //

    /**
     * Writes <em>writeData</em> to <em>slaveAddress</em> and reads response to <em>readData</em>.
     * 
     * @param slaveAddress slave address to write to
     * @param writeData data to write
     * @param readData buffer to read to
     * @param slaveByteDelay delay in micro seconds between sending and receiving data to slave device
     * @throws ResourceException if fails
     */
    private void doReadWrite(byte slaveAddress, byte[] writeData, byte[] readData, int slaveByteDelay)
            throws ResourceException {
        // send data to device?
        if (writeData != null) {
            // The write phase is skipped when writeData is null; an empty array still sends start
            // and address.
            writeStartConditionAndAddress(slaveAddress, slaveByteDelay);
            for (byte data : writeData) {
                writeByteAndReadAck(data, slaveByteDelay);
            } // for
        } // if

        // read data from device?
        if (readData.length > 0) {
            // Address + 1 sets the read bit, so 0xA0 becomes 0xA1; the byte cast wraps, so 0xFF
            // would become 0x00. After a write phase this is a repeated start with no stop in
            // between. readData must not be null; an empty array skips this phase, and with no
            // write phase either only a stop is sent.
            writeStartConditionAndAddress((byte)(slaveAddress + 1), slaveByteDelay);
            for (int nIndex = 0; nIndex < readData.length; nIndex++) {
                // for all bytes acknowledge with ACK except for the last
                final boolean sendAck = nIndex < readData.length - 1;
                // The last byte is answered with NAK so the slave releases SDA before the stop
                // condition.
                readData[nIndex] = readByteAndSendAck(sendAck);
            } // for
        } // if

        // send stop condition
        sendStopCondition();
    }

    /**
     * Returns state of SDA.
     * 
     * @return state of SDA
     */
    private SDA_STATE getSdaState() {
        return this.sdaState;
    }

    /**
     * Pauses the thread for <em>microSeconds</em>.
     * 
     * @param microSeconds number of microseconds to sleep
     */
    private void microSleep(int microSeconds) {
        // Spins on System.nanoTime with Thread.yield rather than sleeping; 6 us ends 6,000 ns
        // after the call. The 1000L makes the product long, so large values cannot overflow int.
        // Zero or negative values still run the loop once.
        final long endTime = System.nanoTime() + (microSeconds * 1000L);
        do {
            Thread.yield();
        } while (System.nanoTime() < endTime);
    }

    /**
     * Reads data from slave device and sends either ACK=0 or NAK=1 depending on the parameter <code>sendAck</code>.
     * 
     * @param sendAck if true then the byte acknowledges with ACK otherwise with NAK.
     * @return data byte read from slave device
     * @throws ResourceException if fails
     */
    private byte readByteAndSendAck(boolean sendAck) throws ResourceException {
        byte retVal = 0;

        // release SDA
        setSdaHigh();
        // Released SDA lets the slave drive the data bits; the wait lets it settle before the
        // first clock.
        microSleep(80); // wait a little bit

        // get 8 bits from slave
        for (int dwCount = 0; dwCount <= 7; dwCount++) {
            // Each bit waits up to 50 tries of 50 ms, about 2.5 s, for SCL to rise, since a slave
            // may hold SCL low while preparing the bit.
            microSleep(6); // t_LOW

            // set clock line to high level and wait
            setSclHighAndCheck(50, 50);

            microSleep(6); // t_HIGH

            // Bits arrive most significant first; each shift moves earlier bits up, so 1,0,1 gives
            // 0b101. The compound shift narrows to byte, so values of 0x80 and above come out
            // negative.
            retVal <<= 1;

            // get SDA line level
            if (getSda()) {
                retVal |= 1;
            }

            microSleep(6); // t_HIGH

            // next clock bit
            setSclLowWithRetry();
        }

        // goto low level just before SDA is set (e.g. setAck)
        microSleep(6); // t_LOW

        // send acknowledge bit
        if (sendAck) {
            // ACK holds SDA low during the ninth clock to ask for another byte; NAK leaves it
            // high.
            setSdaLowAndCheck(); // ACK
        } else {
            setSdaHighWithRetry(100); // no ACK
        }
        microSleep(6); // t_DSU

        // set clock line to high level (wait a while for slave to get ready)
        setSclHighAndCheck(2, 100);

        microSleep(6); // t_HIGH

        setSclLowWithRetry();
        return retVal;
    }

    /**
     * Sends start condition, where SDA goes low when SCL is still high.
     * 
     * @throws ResourceException if fails
     */
    private void sendStartCondition() throws ResourceException {
        // Both lines must be high before SDA may fall; SDA gets up to 100 ms to rise.
        setSdaHighWithRetry(100);

        setSclHighAndCheck();

        // A slave still holding SDA gets one extra clock pulse to release it.
        if (!getSda()) {
            microSleep(6); // t_LOW, clock low time
            setSclLowAfterHigh();
            microSleep(6); // t_LOW
            setSclHigh();
        } // if

        microSleep(6); // t_HIGH (max. 50)

        // A start is only valid from an idle bus with both lines high; otherwise the exception
        // lets readWrite reset the bus.
        if ((!getSda()) || (!getScl())) {
            // SDA or SCL not inactive
            throw new ResourceException("sendStartCondition - SDA or SCL not inactive");
        }

        // SDA going low while SCL is high starts the condition
        setSdaLowAndCheck();

        microSleep(6); // t_HIGH
        // Lowering SCL after SDA fell completes the start; from here SDA changes only while SCL is
        // low.
        setSclLowWithRetry(); // we have a start condition now
    }

    /**
     * Sends stop condition, where SDA goes high when SCL is still high.
     * 
     * @throws ResourceException if SDA or SCL do not become inactive
     */
    private void sendStopCondition() throws ResourceException {
        // SCL goes low first so the SDA drop is not taken as a start condition. Then SDA low, SCL
        // high and SDA rising form the stop.
        setSclLowWithRetry();

        setSdaLowAndCheck();
        microSleep(20); // t_LOW

        setSclHighAndCheck();
        microSleep(20); // t_HIGH

        setSdaHighWithRetry(300);

        // both lines are expected to be high at the end
        microSleep(1); // t_LOW

        // Polls for up to 500 ms in 1 us steps for both lines to read high, then throws.
        final long endTime = System.currentTimeMillis() + 500;
        do {
            if (getSda() && getScl()) {
                return;
            }
            microSleep(1);
        } while (System.currentTimeMillis() <= endTime);
        // SDA or SCL not inactive
        throw new ResourceException("I2cInternSendStopCondition failed - SDA or SCL not inactive");
    }

    /**
     * Sets SCL to high state.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @throws ResourceException if fails
     */
    private void setSclHigh() throws ResourceException {
        setScl(true);
    }

    /**
     * Sets SCL to high state.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @throws ResourceException if fails
     */
    private void setSclHighAndCheck() throws ResourceException {
        setSclHighAndCheck(10, 30);
    }

    /**
     * Raising SCL samples SDA, so SDA is first compared with the level last confirmed by
     * setSdaHighWithRetry or setSdaLowAndCheck; DEFAULT skips the check. A mismatch re-drives SDA
     * and recurses, and after 3 re-drives it throws.
     */
    private void setSclHighAndCheck(int retry, int waitTime) throws ResourceException {
        // check SDA
        if (getSdaState() != SDA_STATE.DEFAULT) {
            final int maxRetry = 3;
            int count = 0;
            // setting SDA does not change its state
            while ((getSdaState() == SDA_STATE.HIGH) ? !getSda() : getSda()) {
                if (count == maxRetry) {
                    throw new ResourceException("setSclHighAndCheck - SDA has changed!");
                }

                LogHelper.debug(this, "setSclHighAndCheck - SDA has changed %d times", count + 1);
                if (getSdaState() == SDA_STATE.LOW) {
                    setSdaLowAndCheck();
                } else {
                    setSdaHighWithRetry(100);
                }
                microSleep(6); // t_LOW

                setSclHighAndCheck(retry, waitTime);
                count++;
            } // while
        } // if

        // Clearing the state means later SCL raises skip the SDA check until a checked setter sets
        // SDA again.
        setSdaState(SDA_STATE.DEFAULT);
        // set scl to high
        for (int i = 0; i < retry; i++) {
            // Each try writes high and polls up to waitTime ms, because a slave may keep holding
            // SCL low. Example: 10 tries of 30 ms give up after about 300 ms.
            setScl(true);
            final long endTime = System.currentTimeMillis() + waitTime;
            do {
                if (getScl()) {
                    setScl(true);
                    return;
                }
                Thread.yield();
            } while (System.currentTimeMillis() <= endTime);

            LogHelper.debug(this, "setSclHighAndCheck failed %d time", i + 1);
        } // for
        throw new ResourceException("setSclHighAndCheck failed");
    }

    /**
     * Sets SCL AT LOW STATE, it is assumed that SCL is in HIGH STATE.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @throws ResourceException if fails
     */
    private void setSclLow() throws ResourceException {
        setScl(false);
    }

    /**
     * Waits for the slave to release SCL before driving it low.
     */
    private void setSclLowAfterHigh() throws ResourceException {
        waitForSclHigh();
        setSclLow();
    }

    /**
     * Sets SCL to low state.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @throws ResourceException if fails
     */
    private void setSclLowWithRetry() throws ResourceException {
        // Defaults: 10 tries, each polling up to 10 ms for SCL to read low, about 100 ms in all.
        setSclLowWithRetry(10, 10);
    }

    private void setSclLowWithRetry(int retry, int waitTime) throws ResourceException {
        // set scl to low
        for (int i = 0; i < retry; i++) {
            setScl(false);
            final long endTime = System.currentTimeMillis() + waitTime;
            do {
                if (!getScl()) {
                    setScl(false);
                    return;
                }
                Thread.yield();
            } while (System.currentTimeMillis() <= endTime);

            LogHelper.debug(this, "setSclLowWithRetry failed %d time", i + 1);
        } // for
        throw new ResourceException("setSclLowWithRetry failed");
    }

    /**
     * Sets SDA to high state.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @throws ResourceException if fails
     */
    private void setSdaHigh() throws ResourceException {
        // Unchecked: the state becomes DEFAULT, so setSclHighAndCheck will not compare SDA against
        // it.
        setSdaState(SDA_STATE.DEFAULT);
        setSda(true);
    }

    /**
     * Sets SDA to high state.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @param time number of milliseconds to wait for SDA to go to high
     * @throws ResourceException if SDA does not become high within <em>time</em> milliseconds
     */
    private void setSdaHighWithRetry(final int time) throws ResourceException {
        // time is in milliseconds. The state becomes HIGH only once SDA reads high, so a slave
        // pulling SDA low ends in the exception.
        setSdaHigh();
        final long endTime = System.currentTimeMillis() + time;
        do {
            if (getSda()) {
                setSdaHigh();
                setSdaState(SDA_STATE.HIGH);
                return;
            }
            Thread.yield();
        } while (System.currentTimeMillis() <= endTime);
        throw new ResourceException("setSdaHighWithRetry failed");
    }

    /**
     * Sets SDA to low state.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @throws ResourceException if fails
     */
    private void setSdaLow() throws ResourceException {
        setSdaState(SDA_STATE.DEFAULT);
        setSda(false);
    }

    /**
     * Sets SDA to low state.
     * <p> Note: DDC bus has an open collector structure with pull-up resistors. High state is
     * driven by the pull-up while low state is driven by the hardware.
     * 
     * @throws ResourceException if fails
     */
    private void setSdaLowAndCheck() throws ResourceException {
        // Defaults: 10 tries of up to 10 ms each.
        setSdaLowAndCheck(10, 10);
    }

    /**
     * The state becomes LOW only after SDA reads low, which arms the SDA check in
     * setSclHighAndCheck.
     */
    private void setSdaLowAndCheck(int retry, int waitTime) throws ResourceException {
        // set sda to low
        for (int i = 0; i < retry; i++) {
            setSdaLow();
            final long endTime = System.currentTimeMillis() + waitTime;
            do {
                if (!getSda()) {
                    setSdaLow();
                    setSdaState(SDA_STATE.LOW);
                    return;
                }
                Thread.yield();
            } while (System.currentTimeMillis() <= endTime);

            LogHelper.debug(this, "setSdaLowAndCheck failed %d time", i + 1);
        } // for
        throw new ResourceException("setSdaLowAndCheck failed");
    }

    /**
     * Sets state of SDA.
     * 
     * @param sdaState sda state to set
     */
    private void setSdaState(SDA_STATE sdaState) {
        this.sdaState = sdaState;
    }

    /**
     * Waits for SCL to become high. Checks SCL every 100us, max. about 100ms.
     * 
     * @throws ResourceException if SCL does not become high at all
     */
    private void waitForSclHigh() throws ResourceException {
        // Counts 1000 down to 0 inclusive: 1001 checks 100 us apart, about 100 ms.
        for (int dwCount = 1000; dwCount >= 0; dwCount--) {
            if (getScl()) {
                return;
            }

            microSleep(100);
        }

        throw new ResourceException("WaitForSCLhigh failed");
    }

    /**
     * Writes data <em>data</em> to slave device and gets acknowledge from slave after this.
     * 
     * @param data data byte to write
     * @param slaveByteDelay delay in micro seconds between sending and receiving data to slave device
     * @throws ResourceException if fails
     */
    private void writeByteAndReadAck(byte data, int slaveByteDelay) throws ResourceException {
        microSleep(6); // t_LOW

        // set clock to low level
        setSclLowWithRetry();

        // wait until the 8 address bits are done
        int bitHelper = 0x80;
        // bitHelper walks 0x80, 0x40 ... 0x01, so 8 bits go out most significant first; 0xA0 sends
        // 1,0,1,0,0,0,0,0.
        while (bitHelper > 0) {
            boolean bitValue;
            microSleep(6); // t_LOW

            // set the SDA state and remember the state
            if ((data & bitHelper) == bitHelper) {
                setSdaHighWithRetry(200);
                bitValue = true;
            } else {
                setSdaLowAndCheck();
                bitValue = false;
            }

            microSleep(6); // t_DSU

            // set clock to high and check
            setSclHighAndCheck(3, 50);

            // next bit beginning with the highest bit
            bitHelper >>= 1;

            microSleep(6); // t_HIGH

            // bitValue changed?
            if (getSda() != bitValue) {
                // A mismatch while SCL is high is only logged; the transfer continues.
                LogHelper.debug(this, "writeByteAndReadAck - SDA changed");
            }

            // next clock cycle, clock low
            setSclLowWithRetry();
        } // while

        // now the acknowledge bit follows

        // release SDA so that the slave can acknowledge
        setSdaHigh();
        microSleep(6); // t_LOW

        // set clock to high level to get acknowledge bit
        setSclHighAndCheck();

        // The slave acknowledges by pulling SDA low; it is polled for up to 100 ms, and SDA still
        // high afterwards counts as NAK and throws.
        final long endTime = System.currentTimeMillis() + 100;
        do {
            if (!getSda()) {
                break;
            }
        } while (System.currentTimeMillis() <= endTime);

        if (getSda()) {
            throw new ResourceException("writeByteAndReadAck - no ACK received");
        }

        // clock low for next bit
        microSleep(6); // t_HIGH
        setSclLowWithRetry();

        // Bus released and wait a while for the Slave to refill the data buffer
        microSleep(6);
        // SDA is released again so the slave can drive the next bit of a read.
        setSdaHigh();

        // device time requirement between device-address-sequence and
        // first data read operation
        if (slaveByteDelay > 0) {
            // Applied after every byte, address bytes included. readEdid pays it three times:
            // after 0xA0, the offset byte and 0xA1.
            microSleep(slaveByteDelay);
        }
    }

    /**
     * Writes start condition and slave address <em>address</em>.
     * 
     * @param address slave address to write start condition and address
     * @param slaveByteDelay delay in micro seconds between sending and receiving byte from slave
     * @throws ResourceException if start condition failed
     */
    private void writeStartConditionAndAddress(byte address, int slaveByteDelay) throws ResourceException {
        sendStartCondition();
        writeByteAndReadAck(address, slaveByteDelay);
    }

}

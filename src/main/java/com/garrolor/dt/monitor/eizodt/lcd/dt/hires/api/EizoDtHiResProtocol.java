/*
 * Maps the register operations prog, read and write onto the command helpers inherited from
 * AbstractHiresProtocol, taking the number, size and timeouts from the register itself. Read and
 * write check the register's properties before sending, but prog does not.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;

import java.util.function.Function;

/**
 * Communication class adding access to registers via FPGA specific protocol.
 */
public class EizoDtHiResProtocol extends AbstractHiresProtocol {

    public EizoDtHiResProtocol(AbstractEizoDtLcd monitor) {
        super(monitor);
    }

    /**
     * Hands the parent a CRC function and its size in bytes; the one-argument constructor leaves
     * that choice to the parent.
     */
    public EizoDtHiResProtocol(AbstractEizoDtLcd monitor, Function<byte[], byte[]> calcCrc, int crcSize) {
        super(monitor, calcCrc, crcSize);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void prog(Register<?> register) throws ResourceException {
        // Programming waits for the protocol's own program-register read timeout, not a timeout
        // taken from the register.
        generalCommand(getProgCommand(register), getReadTimeoutForProgramRegister());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final byte[] read(Register<?> register, ProgressListener... progressListeners) throws ResourceException {
        verifyRegisterProperties(register);
        // Number and size are each cast to one byte, so only their low eight bits are sent; a size
        // of 300, for example, goes out as 44.
        return readCommand(Command.READ_REGISTER, register.getNumber().byteValue(), (byte) register.getSize(),
                register.getReadTimeout());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(Register<?> register, byte[] data) throws ResourceException {
        verifyRegisterProperties(register);
        writeCommand(Command.WRITE_REGISTER, register.getNumber().byteValue(), data, register.getWriteTimeout());
    }
}

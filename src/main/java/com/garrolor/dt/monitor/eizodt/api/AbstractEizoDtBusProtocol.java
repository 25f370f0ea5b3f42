/*
 * Sends register read, write and program requests over a bus. Each register is mapped to a command
 * byte, its register number, its size or data, and the register's own timeout. Before
 * communication starts, a monitor with a bus address first receives a telegram that addresses it.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Register;

/**
 * It is used to have a common place for bus communication related methods.
 */
public abstract class AbstractEizoDtBusProtocol extends AbstractEizoDtProtocol {

    protected AbstractEizoDtBusProtocol(EizoDtMonitor eizoDtMonitor) {
        super(eizoDtMonitor);
    }

    @Override
    public final void prog(Register<?> register) throws ResourceException {
        generalCommand(getProgCommand(register), getReadTimeoutForProgramRegister(), true);
    }

    @Override
    public final byte[] read(Register<?> register, ProgressListener... progressListeners) throws ResourceException {
        verifyRegisterProperties(register);
        // The register number and size are cut to single bytes, so only their low eight bits reach
        // the device.
        return readCommand(Command.READ_REGISTER, register.getNumber().byteValue(), (byte) register.getSize(), register.getReadTimeout());
    }

    @Override
    public final void write(Register<?> register, byte[] data) throws ResourceException {
        verifyRegisterProperties(register);
        writeCommand(getWriteCommandForRegisterClass(register.getClass()), register.getNumber().byteValue(), data, register.getWriteTimeout());
    }

    @Override
    protected final void initCommunication(Comm comm) throws ResourceException {
        // The test is on a signed byte, so only addresses 1 to 127 trigger the addressing
        // telegram, and 0 skips it.
        if (getEizoDtMonitor().getBusAddress() > 0) {
            Verify.notNull("comm", comm);
            byte[] cmd = new byte[]{Command.BUS_TELEGRAM.getByteCode(), getEizoDtMonitor().getBusAddress(), Command.BUS_TELEGRAM.getByteCode()};
            writeOnCommAndReadAck(cmd, comm);
        }
    }

    @Override
    protected final boolean readAckAfterSendingWriteCommand() {
        return true;
    }
}

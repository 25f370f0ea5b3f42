/*
 * Reads and writes FPGA registers by building short command frames: a command byte, the register
 * number as a high and a low byte, then any data. Reads go through readBlock and writes through
 * generalCommand, while prog does nothing.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;

public class HiresFpgaRegisterProtocol extends AbstractHiresProtocol {

	public HiresFpgaRegisterProtocol(HiresLCD monitor) {
		super(monitor);
	}

	@Override
	public final void prog(Register<?> register) {
		// FPGA registers cant prog
	}

	@Override
	public final byte[] read(Register<?> register, ProgressListener... progressListeners) throws ResourceException {
		// Register 0x1234 gives the frame READ_FPGA_REGISTER, 0x12, 0x34; only the low 16 bits of
		// the number are sent.
		final int number = register.getNumber().intValue();
		final byte[] cmd = new byte[]{
				Command.READ_FPGA_REGISTER.getByteCode(),
				(byte) (number >> 8),
				(byte) number
		};

		return this.readBlock(cmd, register.getSize(), false);
	}

	@Override
	public final void write(Register<?> register, byte[] data) throws ResourceException {
		final Long registerNumber = register.getNumber();

		byte[][] cmds;
		// Two or three data bytes fit in one frame, and six bytes are split into two 3-byte frames
		// sent in order to the same register. Any other length throws IllegalArgumentException
		// before anything is sent.
		switch ( data.length ) {
		case 2:
		case 3:
			cmds = new byte[1][];
			cmds[0] = this.createWriteFpgaCommand( registerNumber, data, 0, data.length );
			break;
		case 6:
			cmds = new byte[2][];
			cmds[0] = this.createWriteFpgaCommand(registerNumber, data, 0, 3);
			cmds[1] = this.createWriteFpgaCommand(registerNumber, data, 3, 3);
			break;
		default:
			throw new IllegalArgumentException( "Illegal length of data : " + data.length );
		}

		for (byte[] cmd : cmds) {
			this.generalCommand(cmd);
		}
	}

	/**
	 * The frame length is 3 plus dataLength, so a 3-byte slice gives a 6-byte frame with the data
	 * copied from index 3.
	 */
	private final byte[] createWriteFpgaCommand(Long registerNumber, byte[] data, int dataOffset, int dataLength) {
		byte[] cmd = new byte[3 + dataLength];
		cmd[0] = Command.WRITE_FPGA_REGISTER.getByteCode();
		cmd[1] = (byte) (registerNumber >> 8);
		cmd[2] = registerNumber.byteValue();
		System.arraycopy(data, dataOffset, cmd, 3, dataLength);

		return cmd;
	}
}

/*
 * Issues flash erase, read and write requests to the monitor over the shared protocol, each
 * request starting with a one-byte command code followed by the bank. Erase goes straight to
 * generalCommand, while read and write pass a two-byte base command and the offset to a
 * RealtekDataTransferHandler created with an identity command mapper.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;

import java.io.IOException;

public class RealtekMonitorFlash {

	private static final byte ERASE_COMMAND = 0x06;
	private static final byte READ_COMMAND = 0x26;
	private static final byte WRITE_COMMAND = 0x27;

	private final EizoDtHiResProtocol commProtocol;

	private final RealtekDataTransferHandler<byte[]> flashDataHandler;

	RealtekMonitorFlash(final EizoDtHiResProtocol commProtocol) {
		this.commProtocol = commProtocol;

		this.flashDataHandler = new RealtekDataTransferHandler<>(this.commProtocol, command -> command);
	}

	public final void erasePage(final int bank, final int address) throws IOException {
		// The address is split into its high then low byte, so 0x2900 is sent as 0x29, 0x00; the
		// bank keeps only its low eight bits.
		final byte[] cmd = {
			ERASE_COMMAND,
			(byte) bank,
			ByteUtils.highByte(address),
			ByteUtils.lowByte(address)
		};
		this.commProtocol.generalCommand(cmd, 2000);
	}
	
	public final byte[] read(final int bank, final int offset, final int length) throws IOException {
		final byte[] baseCmd = {READ_COMMAND, (byte) bank};
		return this.flashDataHandler.readData(baseCmd, length, offset);
	}

	public final void write(final int bank, final int offset, final byte[] data) throws IOException {
		final byte[] baseCmd = {WRITE_COMMAND, (byte) bank};
		this.flashDataHandler.writeData(baseCmd, data, offset);
	}

}

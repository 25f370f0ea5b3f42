/*
 * Carries out the byte-level request and acknowledge exchange with a monitor over a Comm link, and
 * leaves the framing details to subclasses. Each public command method puts its work in a
 * CommOperation that it passes to the inherited performCommOperation. Inside that operation it
 * calls initCommunication before writing anything. Writes that expect a reply go through
 * writeOnComm, which sends the frame, reads a one-byte ErrorCode through readErrorCode, and
 * resends on read failures or retryable codes. After the ACK, read commands fetch the answer
 * bytes; write commands send header and data either as one frame or as two frames, each
 * acknowledged separately.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.ProtocolResourceException;
import com.garrolor.dt.monitor.api.Register;

import java.util.Arrays;

public abstract class AbstractEizoDtProtocol extends AbstractMonitorProtocol implements
		EizoDtProtocol {

	/**
	 * Request codes placed in the first byte of a command frame. PROG_LUT and PROG_REGISTER_CRT
	 * share 0x03, so a code byte alone does not identify a Command.
	 */
	public static enum Command {

		BUS_TELEGRAM((byte) 0x41),

		ERASE_LUTS((byte) 0x06),

		PROG_LUT((byte) 0x03),

		PROG_REGISTER_CRT((byte) 0x03),

		PROG_REGISTER_LCD((byte) 0x07),

		READ_LUT((byte) 0x04),

		READ_REGISTER((byte) 0x01),

		READ_FPGA_REGISTER((byte) 0x2A),

		WRITE_FPGA_REGISTER((byte) 0x2B),

		READ_STRING((byte) 0x09),

		WRITE_LUT((byte) 0x05),

		WRITE_REGISTER((byte) 0x02);

		private final byte byteCode;

		private Command(final byte byteCode) {
			this.byteCode = byteCode;
		}

		public final byte getByteCode() {
			return byteCode;
		}

	}

	/**
	 * One-byte status codes the monitor sends back after a written frame; for each code,
	 * writeOnComm decides whether to return, retry or fail.
	 */
	public static enum ErrorCode {

		ACK((byte) 0x06),

		BAD_CHECKSUM((byte) 0x03),

		EEPROM_ERROR((byte) 0x01),

		I2C_ERROR((byte) 0x07),

		INVALID_REGISTER_NUMBER((byte) 0x05),

		NACK((byte) 0x1E),

		UNKNOWN_JOB((byte) 0x02),

		WRONG_COUNT_READ((byte) 0x08),

		WRONG_SIZE((byte) 0x04),

		HARDWARE_ERROR((byte) 0x20);

		private final byte byteCode;

		private ErrorCode(final byte byteCode) {
			this.byteCode = byteCode;
		}

		/**
		 * Searches all values in turn and returns null for a byte that matches none, which
		 * readErrorCode turns into a ResourceException.
		 */
		static ErrorCode fromByteCode(final byte code) {
			for (final ErrorCode errorCode : values()) {
				if (errorCode.byteCode == code) {
					return errorCode;
				}
			}
			return null;
		}

	}

	protected AbstractEizoDtProtocol(final EizoDtMonitor monitor) {
		super(monitor);
	}

	@Override
	public final void generalCommand(final byte[] cmd) throws ResourceException {
		this.generalCommand(cmd, null);
	}

	@Override
	public final void generalCommand(final byte[] cmd, final Integer readTimeOut) throws ResourceException {
		this.generalCommand(cmd, readTimeOut, false);
	}

	@Override
	public final void generalCommand(final byte[] cmd, final Integer readTimeOut,
			final boolean readSecondAck) throws ResourceException {
		// Sends cmd exactly as given, with no header added, and waits for the normal ACK; the
		// optional second code is read after it on the same Comm.
		this.performCommOperation(readTimeOut, new AbstractMonitorProtocol.CommOperation<Void>() {

			@Override
			public Void perform(final Comm comm) throws ResourceException {
				initCommunication(comm);
				writeOnCommAndReadAck(cmd, comm);
				if (readSecondAck) {
					// readSecondAck never throws: a missing or non-ACK second code is only logged.
					readSecondAck(comm);
				}
				return null;
			}

		});
	}

	@Override
	public abstract void prog(Register<?> register) throws ResourceException;

	@Override
	public final byte[] readCommand(final byte commandByte, final byte memoryIndex,
			final byte registerSize) throws ResourceException {
		// Builds the three-byte frame [command, memory index, size]; registerSize also sets how
		// many answer bytes are read.
		final byte[] cmd = { commandByte, memoryIndex, registerSize };
		return this.readCommand(cmd, registerSize, null);
	}

	@Override
	public final byte[] readCommand(final byte[] commandBuffer, final byte registerSize,
			final Integer readTimeout) throws ResourceException {
		return this.performCommOperation(readTimeout, new CommOperation<byte[]>() {

			@Override
			public byte[] perform(final Comm comm) throws ResourceException {
				initCommunication(comm);
				writeOnCommAndReadAck(commandBuffer, comm);
				// Masking with 0xFF turns the signed byte into 0..255, so a size of (byte) 0xC8,
				// which is -56, reads 200 bytes. The answer is read only after the ACK has been
				// consumed, so the ACK byte is not part of it.
				final byte[] answer = comm.read(registerSize & 0xFF);
				LogHelper.debug(this, answer.length + " bytes read from Monitor %s, "
						+ "Command: %s  Bytes: %s", getMonitor(),
						Arrays.toString(commandBuffer), Arrays.toString(answer));
				return answer;
			}

		});
	}

	@Override
	public final byte[] readCommand(final Command command, final byte memoryIndex,
			final byte registerSize) throws ResourceException {
		return this.readCommand(command, memoryIndex, registerSize, null);
	}

	@Override
	public final byte[] readCommand(final Command command, final byte memoryIndex,
			final byte registerSize, final Integer readTimeout) throws ResourceException {
		final byte[] cmd = { command.getByteCode(), memoryIndex, registerSize };
		return this.readCommand(cmd, registerSize, readTimeout);
	}

	@Override
	public final void writeCommand(final byte commandByte, final byte registerNumber,
			final byte[] data) throws ResourceException {
		this.writeCommand(commandByte, registerNumber, data, 0);
	}

	@Override
	public final void writeCommand(final byte commandByte, final byte registerNumber, final byte[] data, final Integer readTimeout)
			throws ResourceException {
		this.performCommOperation(readTimeout, new CommOperation<Void>() {

			@Override
			public Void perform(final Comm comm) throws ResourceException {
				initCommunication(comm);
				// Header frame [command, register, length]; the cast keeps only the low 8 bits of
				// data.length, so a 300-byte payload is announced as 44.
				final byte[] cmd = { commandByte, registerNumber, (byte) data.length };

				byte[] valuesToWrite;
				// The subclass chooses the framing: either the header is acknowledged on its own
				// and the data follows as a second frame, or header and data are joined, so a
				// 2-byte payload becomes one 5-byte frame acknowledged once.
				if (readAckAfterSendingWriteCommand()) {
					writeOnCommAndReadAck(cmd, comm);
					valuesToWrite = data;
				} else {
					valuesToWrite = new byte[cmd.length + data.length];
					System.arraycopy(cmd, 0, valuesToWrite, 0, cmd.length);
					System.arraycopy(data, 0, valuesToWrite, cmd.length, data.length);
				}

				// In both modes this last write must also be acknowledged before the operation
				// returns.
				writeOnCommAndReadAck(valuesToWrite, comm);
				return null;
			}

		});
	}

	@Override
	public final void writeCommand(final Command command, final byte registerNumber,
			final byte[] data) throws ResourceException {
		this.writeCommand(command.getByteCode(), registerNumber, data, null);
	}

	@Override
	public final void writeCommand(final Command command, final byte registerNumber,
			final byte[] data, final Integer readTimeout) throws ResourceException {
		this.writeCommand(command.getByteCode(), registerNumber, data, readTimeout);
	}

	/**
	 * The constructor accepts only an EizoDtMonitor, and this cast relies on that.
	 */
	protected final EizoDtMonitor getEizoDtMonitor() {
		return (EizoDtMonitor) super.getMonitor();
	}

	/**
	 * Retry limit used by writeOnComm outside rush mode; it counts resends, not total attempts.
	 */
	protected abstract int getMaxRetryForReadingAck();

	protected abstract byte[] getProgCommand(final Register<?> register) throws ResourceException;

	/**
	 * Defaults to null for subclasses that need no special timeout when programming a register;
	 * the method is not final, so it may be overridden.
	 */
	protected Integer getReadTimeoutForProgramRegister() {
		return null;
	}

	protected abstract long getTimeoutInMsForReadingErrorCode();

	/**
	 * Returns WRITE_REGISTER for every register class by default; the assert rejects null only
	 * when assertions are enabled.
	 */
	protected Command getWriteCommandForRegisterClass(final Class<? extends Register> registerClass) {
		assert registerClass != null;
		return Command.WRITE_REGISTER;
	}

	protected abstract void initCommunication(Comm comm) throws ResourceException;

	/**
	 * true selects the two-frame write in writeCommand; false sends header and data as a single
	 * frame.
	 */
	protected abstract boolean readAckAfterSendingWriteCommand();

	protected final void writeOnComm(final byte[] cmd, final Comm comm, final boolean readAck)
			throws ResourceException {
		// In rush mode, the retry count from the monitor's rush-mode parameters replaces the
		// subclass's retry limit.
		final int maxRetryForReadingAck = getMonitor().isRushMode() ?
				getMonitor().getRushModeParameters().getRetryCount() : getMaxRetryForReadingAck();
		writeOnComm(cmd, comm, readAck, maxRetryForReadingAck);
	}

	protected final void writeOnCommAndReadAck(final byte[] cmd, final Comm comm)
			throws ResourceException {
		writeOnComm(cmd, comm, true);
	}

	/**
	 * Consumes exactly one byte. A null or empty read and an unmapped byte both raise
	 * ResourceException, which the retry loop in writeOnComm treats as a failed read.
	 */
	protected final ErrorCode readErrorCode(final Comm comm) throws ResourceException {
		final byte[] answer = comm.read(1);
		if ((answer == null) || (answer.length == 0)) {
			throw new ResourceException("comm.read(1) returned null/empty");
		}

		final ErrorCode errorCode = ErrorCode.fromByteCode(answer[0]);
		if (errorCode == null) {
			throw new ResourceException("Unknown ErrorCode " + answer[0]);
		}

		return errorCode;
	}

	private void writeOnComm(final byte[] cmd, final Comm comm, final boolean readAck,
			final int maxRetryOnResourceException) throws ResourceException {

		// Without readAck the frame is written once and nothing is read back.
		if (!readAck) {
			comm.write(cmd);
		} else {

			// retry counts resends, so a limit of 2 allows up to three writes of cmd: after the
			// third failure, retry is already 2 and the exception escapes.
			int retry = 0;
			while (true) {
				ErrorCode errorCode = null;
				comm.write(cmd);
				try {
					errorCode = readErrorCode(comm);
				} catch (final ResourceException ex) {
					if (retry >= maxRetryOnResourceException) {
						throw ex;
					}
					retry++;
					// A failed read resends at once, without the 200 ms pause used for error
					// codes; retry has already been incremented, so the increment at the end of
					// the loop is skipped.
					continue;
				}
				switch (errorCode) {
				case ACK:
					return;

				// These codes fail at once, without retry, as hardware errors.
				case NACK:
				case HARDWARE_ERROR:
					throw new HardwareResourceException("Received ErrorCode " + errorCode
							+ " when trying to read ACK!");

				// These rejections also fail at once, without retry, as protocol errors.
				case INVALID_REGISTER_NUMBER:
				case UNKNOWN_JOB:
					throw new ProtocolResourceException("Received ErrorCode " + errorCode
							+ " when trying to read ACK!");

				// Other codes, such as BAD_CHECKSUM or WRONG_SIZE, are retried under the same
				// limit as read failures, with a 200 ms pause before each resend.
				default:
					if (retry >= maxRetryOnResourceException) {
						throw new ResourceException("Received ErrorCode " + errorCode
								+ " when trying to read ACK!");
					} else {
						LogHelper.info(this, "Received ErrorCode "
								+ errorCode + ", retrying!");
					}

					ThreadHelper.uninterruptableSleep(200L);
				}
				retry++;
			}

		}
	}

	/**
	 * Reads one extra status byte after a command; every outcome, including a failed read, is
	 * logged rather than thrown.
	 */
	private void readSecondAck(final Comm comm) {
		try {
			final ErrorCode rcv = readErrorCode(comm);
			if(!rcv.equals(AbstractEizoDtProtocol.ErrorCode.ACK))
				LogHelper.info(this, String.format("Received %s instead of second ACK, but ignore it!", rcv));
		} catch(ResourceException e) {
			LogHelper.info(this, "Didn't receive second ACK, but ignore it!");
		}
	}

	/**
	 * Number and size each travel as one byte in a command frame, so both are checked against the
	 * range 0 to 255, and Verify.range throws OutOfRangeException when a value falls outside it.
	 */
	protected final void verifyRegisterProperties(final Register<?> register)
			throws OutOfRangeException, ResourceException {
		final long registerNumber = register.getNumber();
		final int registerSize = register.getSize();
		Verify.range("registerNumber", 0L, 255L, registerNumber, OutOfRangeException.class);
		Verify.range("registerSize", 0, 255, registerSize, OutOfRangeException.class);
	}


}

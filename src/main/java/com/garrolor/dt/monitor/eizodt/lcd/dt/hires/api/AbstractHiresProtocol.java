/*
 * Builds command frames for a monitor, sends them over a Comm link and reads back acknowledgements
 * and data. An optional CRC can be appended to every outgoing frame and checked on every incoming
 * read, and a one-byte Checksum.complementOnTwo value can guard block data. Each public entry
 * point first runs its bytes through appendHeader, then hands a CommOperation to
 * performCommOperation. Inside that operation, writeOnComm appends the CRC and, when an
 * acknowledgement is wanted, reads a one-byte error code, retrying or throwing according to that
 * code. The CRC function and size are fixed at construction and shared by the write and read
 * paths. Subclasses supply prog.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.comm.api.AccessDeniedResourceException;
import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Checksum;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.ProtocolResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Common protocol implementation for high-resolution monitors.
 */
public abstract class AbstractHiresProtocol extends AbstractMonitorProtocol {
	/**
	 * Maps a payload to its CRC bytes. It is null in the CRC-less constructor and is only called
	 * when crcSize is not 0.
	 */
	private final Function<byte[], byte[]> calcCrc;
	/**
	 * Number of CRC bytes appended to each write and expected after each read; 0 turns CRC
	 * handling off on both paths.
	 */
	private final int crcSize;
	
	/**
	 * Creates the protocol without CRC. A CRC is only used when given
	 * in the explicit constructor of the protocol.
	 */
	protected AbstractHiresProtocol(EizoDtMonitor monitor) {
		super(monitor);
		calcCrc = null;
		crcSize = 0;
	}
	
	/**
	 * calcCrc must be non-null when crcSize is not 0, and it should return exactly crcSize bytes.
	 * A longer result overflows the space reserved in writeOnComm, and a result of a different
	 * length never equals the received CRC.
	 */
	protected AbstractHiresProtocol(EizoDtMonitor monitor, Function<byte[], byte[]> calcCrc, int crcSize) {
		super(monitor);
		this.calcCrc = calcCrc;
		this.crcSize = crcSize;
	}

	/**
	 * Passes a null read timeout, the same value getReadTimeoutForProgramRegister uses for the
	 * communication device's default timeout.
	 */
	public final void generalCommand(final byte[] cmd) throws ResourceException {
		this.generalCommand(cmd, null);
	}
	
	/**
	 * Writes without the acknowledgement retry loop, sleeps, then reads a single error code once.
	 * Any code other than ACK throws with no retry, including the WRONG_CRC_RECEIVED that
	 * readErrorCode reports on a CRC mismatch.
	 */
	public final void generalCommand(final byte[] cmd, final int sleepBeforeReadingAck, Integer readTimeout) throws ResourceException {
		final byte[] command = this.appendHeader(cmd);
		performCommOperation(readTimeout, new CommOperation<Void>() {
			@Override
			public Void perform(final Comm comm) throws ResourceException {
				writeOnComm(command, comm, false);
				
				ThreadHelper.uninterruptableSleep(sleepBeforeReadingAck);
				
				final ErrorCode errorCode = readErrorCode(comm);
				if (errorCode != ErrorCode.ACK) {
					throw new ResourceException(String.format("Received ErrorCode %s instead of ACK!", errorCode));
				}

				return null;
			}
		});
	}

	/**
	 * Sends only the slice from offset to offset+length. The write goes through the
	 * acknowledgement loop, but no answer data is read afterwards.
	 */
	public final void generalCommand(final byte[] cmd, int offset, int length, Integer readTimeout) throws ResourceException {
		final byte[] command = this.appendHeader(Arrays.copyOfRange(cmd, offset, offset + length));
		performCommOperation(readTimeout, new CommOperation<Void>() {
			@Override
			public Void perform(Comm comm) throws ResourceException {
				writeOnComm(command, comm, true);
				return null;
			}
		});
	}

	/**
	 * Unlike the sleeping overload, this one uses the retrying acknowledgement handling in
	 * writeOnComm.
	 */
	public final void generalCommand(final byte[] cmd, Integer readTimeOut) throws ResourceException {
		final byte[] command = this.appendHeader(cmd);
		performCommOperation(readTimeOut, new CommOperation<Void>() {
			@Override
			public Void perform(final Comm comm) throws ResourceException {
				writeOnCommAndReadAck(command, comm);
				
				return null;
			}
		});
	}
	
	@Override
	abstract public void prog(Register<?> register) throws ResourceException;
	
	/**
	 * Makes up to three attempts with checksum checking. For example, if attempts 1 and 2 throw
	 * and attempt 3 succeeds, the data from attempt 3 is returned. A third failure rethrows that
	 * third exception.
	 */
	public final byte[] readBlock(byte[] cmd, int count) throws ResourceException {
		int loop = 1;
		byte[] data = new byte[0];
		while (true) {
			try {
				data = this.readBlock(cmd, count, true);
				break;
			} catch (ResourceException e) {
				LogHelper.warn(this, "readBlock fails %d time", loop);
				if (loop == 3) {
					LogHelper.warn(this, "readBlock failed %d times, throw exception", loop);
					throw e;
				}
				loop++;
			}
		} 
		return data;
	}

	/**
	 * Frame is [command code, memoryIndex, registerSize] plus any header. Masking with 0xff makes
	 * (byte) 0x80 request 128 bytes instead of a negative count. There is only one attempt, so a
	 * CRC mismatch throws at once.
	 */
	public final byte[] readCommand(Command command, byte memoryIndex, final byte registerSize, Integer readTimeout) throws ResourceException {
		final byte[] commandBuffer = this.appendHeader(new byte[] { command.getByteCode(), memoryIndex, registerSize });
		return performCommOperation(readTimeout, new CommOperation<byte[]>() {
			public byte[] perform(Comm comm) throws ResourceException {
				writeOnCommAndReadAck(commandBuffer, comm);
				byte[] answer = readDataAndVerifyCrc(comm, registerSize & 0xff);
				if (answer == null) {
					throw new ResourceException("CRC error.");
				}
				LogHelper.debug(this, "%d bytes read from Monitor %s, Command: %s  Bytes: %s", answer.length, getMonitor(), Arrays.toString(commandBuffer), Arrays.toString(answer));
				return answer;
			}
		});
	}
	
	/**
	 * Performs a read command writing the given buffer to the output stream
	 * of the comm and requesting answer with the given byteCount.
	 * 
	 * @param command the command buffer to write
	 * @param byteCount number of bytes to be read out
	 * @return the bytes read from the device
	 * @throws ResourceException If reading data fails or no data could be read successfully after three retries.
	 */
	public final byte[] readCommand(byte[] command, byte byteCount, Integer readTimeout) throws ResourceException {
		// The masked count lets byte values above 127 mean 128 to 255. All three retries of the
		// private overload run inside this one comm operation.
		return performCommOperation(
			readTimeout, 
			comm -> readCommand(comm, command, byteCount & 0xff)
		);
	}
	
	/**
	 * Each attempt resends the command and waits for ACK before reading. Only a CRC mismatch, seen
	 * as a null answer, leads to another attempt; exceptions from writing or reading propagate
	 * immediately.
	 */
	private byte[] readCommand(Comm comm, byte[] commandBuffer, int byteCount) throws ResourceException {
		/*
		 * Try three times to read data with correct checksum. Breaks the loop on success. 
		 */
		for (int r = 0; r < 3; ++r) {
			writeOnCommAndReadAck(commandBuffer, comm);
			byte[] answer = readDataAndVerifyCrc(comm, byteCount);
			if (answer != null) {
				return answer;
			}
		}
		throw new ResourceException("CRC error.");
	}
	
	/**
	 * Reads the payload and the trailing CRC in one call. With crcSize 2 and byteCount 4, six
	 * bytes are read, the first four form the payload, and the last two are compared with
	 * calcCrc(payload). A mismatch returns null instead of throwing, so each caller decides
	 * whether to retry.
	 */
	private byte[] readDataAndVerifyCrc(Comm comm, int byteCount) throws ResourceException {
		byte[] data = comm.read(byteCount + crcSize);

		if (crcSize == 0) {
			return data;
		}
		
		byte[] payload = Arrays.copyOf(data, data.length - crcSize);
		byte[] receivedCrc = Arrays.copyOfRange(data, payload.length, data.length);
		byte[] computedCrc = calcCrc.apply(payload);
		if (Arrays.equals(receivedCrc, computedCrc)) {
			// OK, CRC succeeded
			return payload;
		} else {
			// CRC failed.
			return null;
		}
	}
	
	/**
	 * Treats the last byte as the checksum of all bytes before it. For example, 5 bytes give 4
	 * data bytes plus 1 checksum. An empty array makes the copy length negative and throws
	 * NegativeArraySizeException.
	 */
	public final byte[] verifyAndRemoveChecksum(byte[] data) throws ResourceException {

		byte[] dataWithoutCS = new byte[data.length - 1];
		System.arraycopy(data, 0, dataWithoutCS, 0, dataWithoutCS.length);
		byte readChecksum = data[data.length - 1];
		byte computedChecksum = Checksum.complementOnTwo(dataWithoutCS);
		if (readChecksum != computedChecksum) {
			throw new ResourceException("checksum doesn't match.");
		}

		return dataWithoutCS;
	}

	/**
	 * Always appends the one-byte checksum to data before sending.
	 */
	public final void writeBlock(final byte[] cmd, final byte[] data) throws ResourceException {
		this.writeBlock(cmd, data, true);
	}
	
	/**
	 * Payload is [command code, registerNumber, data length, data...]. The header is appended
	 * inside the operation, unlike the other writers. The length byte keeps only the low 8 bits of
	 * data.length, so it is exact only up to 255.
	 */
	public final void writeCommand(final Command command, final byte registerNumber, final byte[] data, Integer readTimeout) throws ResourceException {
		performCommOperation(readTimeout, new CommOperation<Void>() {
			public Void perform(Comm comm) throws ResourceException {
				int commandLength = 3;
				byte[] cmd = new byte[commandLength];
				cmd[0] = command.getByteCode();
				cmd[1] = registerNumber;
				cmd[2] = (byte) data.length;
				final byte[] payload = new byte[cmd.length + data.length];
				System.arraycopy(cmd, 0, payload, 0, cmd.length);
				System.arraycopy(data, 0, payload, cmd.length, data.length);
				
				final byte[] buffer = appendHeader(payload);
				writeOnCommAndReadAck(buffer, comm);

				return null;
			}
		});
	}
	
	
	
	/**
	 * Only HiresLCD monitors get a header from their comm adapter; other monitors get the bytes
	 * unchanged. The header is added before writeOnComm computes the CRC, so the CRC covers it.
	 */
	protected final byte[] appendHeader(byte[] data) throws ResourceException {
		if (this.getMonitor() instanceof HiresLCD) {
			return ((HiresLCD) this.getMonitor()).getCommAdapter().appendHeader(data);
		}
		
		return data;
	}
	
	/**
	 * The range check comes before the narrowing cast so that the register number fits in the
	 * single command byte.
	 */
	protected final byte[] getProgCommand(Register<?> register) throws ResourceException {
		final long registerNumber = register.getNumber();
		Verify.range("registerNumber", 0L, 255L, registerNumber, OutOfRangeException.class);
		
		int commandLength = 2;
		final byte[] cmd = new byte[commandLength];
		cmd[0] = Command.PROG_REGISTER_LCD.getByteCode();
		cmd[1] = (byte) registerNumber;
		return cmd;
	}
	
	protected final Integer getReadTimeoutForProgramRegister() {
		return null; //this means the default read timeout as set in the communication device shall be used.
	}

	/**
	 * Writes the read command and reads the given number of bytes,
	 * optionally followed by a checksum byte that is verified and removed.
	 */
	protected final byte[] readBlock(final byte[] cmd, final int count, boolean checksum) throws ResourceException {
		final byte[] command = this.appendHeader(cmd);
		// Uses the overload without a read timeout, unlike the read and write command methods.
		return performCommOperation(new CommOperation<byte[]>() {
			public byte[] perform(Comm comm) throws ResourceException {
				writeOnCommAndReadAck(command, comm);
				byte[] answer = null;
				if (checksum) {
					// Reads one extra byte for the checksum, which verifyAndRemoveChecksum checks
					// and then strips, so the caller still gets count bytes.
					answer = comm.read(count + 1);  // data + checksum byte
					answer = verifyAndRemoveChecksum(answer);
				} else {
					answer = comm.read(count);
				}
				
				return answer;
			}
		});
	}
	
	/**
	 * Reads a block, trying up to three times.
	 * 
	 * @param cmd Read command and parameters
	 * @param count number of bytes to read
	 * @param checksum the kind of checksum to use
	 * @return bytes read
	 * @throws IOException the first failure if all attempts fail
	 */
	protected final byte[] readBlock(final byte[] cmd, final int count, HiresCommProtocol.UseChecksum checksum) throws IOException {		
		// Keeps the first failure so the caller sees the original cause rather than the last
		// retry's.
		IOException exception = null;
		final var useChecksum = useChecksum(checksum);
		for (int retry = 1; retry <= 3; ++retry) {
			try {
				final var block = readBlock(cmd, count, useChecksum);
				// A null block counts as a failed attempt but records no exception, which leads to
				// the CRC error below if no attempt succeeds.
				if (block == null) {
					continue;
				}
				
				return block;
			} catch (IOException e) {
				LogHelper.warn(this, "readBlock failed the %d. time: %s", retry, e.getMessage());
				if (exception == null) {
					exception = e;
				}
			}
		}

		if (exception != null) {
			throw exception;
		} else {
			// All attempts read data with wrong CRC
			throw new IOException("CRC error.");
		}
	}	
	
	/**
	 * Both values must fit 0 to 255 because commands carry them in single bytes.
	 */
	protected final void verifyRegisterProperties(Register<?> register) throws OutOfRangeException, ResourceException {
		final long registerNumber = register.getNumber();
		final int registerSize = register.getSize();

		Verify.range("registerNumber", 0L, 255L, registerNumber, OutOfRangeException.class);
		Verify.range("registerSize", 0, 255, registerSize, OutOfRangeException.class);
	}
	
	/**
	 * Example: a 2-byte cmd with 3 data bytes and checksum gives a 6-byte buffer before the header
	 * is added.
	 */
	protected final void writeBlock(final byte[] cmd, final byte[] data, boolean useChecksum) throws ResourceException {
		final byte[] myData;
		if (useChecksum) {
			myData = addChecksum(data);
		} else {
			myData = data;
		}
		
		final int dataLength = myData.length;
		final byte[] buffer = new byte[cmd.length + dataLength];
		System.arraycopy(cmd, 0, buffer, 0, cmd.length);
		System.arraycopy(myData, 0, buffer, cmd.length, dataLength);
		final byte[] command = this.appendHeader(buffer);
			
		performCommOperation(new CommOperation<Void>() {
			public Void perform(Comm comm) throws ResourceException {
				writeOnCommAndReadAck(command, comm);
				return null;
			}
		});
	}
	
	/**
	 * The retry cap comes from the rush mode parameters when rush mode is on, and is otherwise 5.
	 */
	protected final void writeOnComm(final byte[] cmd, Comm comm, boolean withAck) throws ResourceException {
		// define maxRetryForReadingAck
		final Monitor monitor = this.getMonitor();
		final int maxRetryForReadingAck;
		if (monitor.isRushMode()) {
			maxRetryForReadingAck = monitor.getRushModeParameters().getRetryCount();
		} else {
			maxRetryForReadingAck = 5;
		}
		
		writeOnComm(cmd, comm, withAck, maxRetryForReadingAck);
	}
	
	protected final void writeOnCommAndReadAck(final byte[] cmd, Comm comm) throws ResourceException {
		writeOnComm(cmd, comm, true);
	}
	
	/**
	 * Adds a checksum as last byte at the given payload.
	 * 
	 * @param payload the payload to compute the checksum
	 * @return the payload with checksum as last byte 
	 */
	private byte[] addChecksum(byte[] payload) {
		final byte[] result = new byte[payload.length + 1];
		System.arraycopy(payload, 0, result, 0, payload.length);
		result[result.length - 1] = Checksum.complementOnTwo(payload);
		return result;
	}

	/**
	 * Reads one code byte plus the CRC. A CRC mismatch is turned into WRONG_CRC_RECEIVED so the
	 * acknowledgement loop handles it like a code sent by the device. A byte matching no ErrorCode
	 * throws.
	 */
	private final ErrorCode readErrorCode(Comm comm) throws ResourceException {
		byte[] answer = readDataAndVerifyCrc(comm, 1);
		if (answer == null || answer.length == 0) {
			return ErrorCode.WRONG_CRC_RECEIVED;
		}
		ErrorCode errorCode = ErrorCode.fromByteCode(answer[0]);
		if (errorCode == null) {
			throw new ResourceException("Unknown ErrorCode " + answer[0]);
		}
		return errorCode;
	}
	
	private void writeOnComm(final byte[] cmd, Comm comm, boolean withAck, int maxRetryOnResourceException) throws ResourceException {
		final byte[] crcCmd;
		if (crcSize == 0) {
			crcCmd = cmd;
		} else {
			// copyOfRange pads the copy with crcSize zero bytes, which the arraycopy then
			// overwrites with the CRC.
			crcCmd = Arrays.copyOfRange(cmd, 0, cmd.length + crcSize);
			byte[] crc = calcCrc.apply(cmd);
			System.arraycopy(crc, 0, crcCmd, cmd.length, crc.length);
		}
		
		// Without acknowledgement, the frame is written once and nothing is read.
		if (!withAck) {
			comm.write(crcCmd);
			return;
		}
		
		int retry = 0;
		// Every pass rewrites the whole frame, so the device receives the command again on each
		// retry.
		while (true) {
			ErrorCode errorCode = null;

			comm.write(crcCmd);

			try {
				// On retries only, RealtekMonitor instances wait one full read timeout before
				// reading the answer.
				if (this.getMonitor() instanceof RealtekMonitor && retry > 0) {
					int readTimeout = comm.getReadTimeout();
					LogHelper.info(this, "retry with timeout (count:%d, time:%s)", retry, readTimeout);
					ThreadHelper.uninterruptableSleep(readTimeout);
				}

				errorCode = this.readErrorCode(comm);
			} catch (ResourceException ex) {
				// A failed read is retried until retry reaches the cap. With a cap of 5, up to six
				// writes happen before the exception is rethrown.
				if (retry >= maxRetryOnResourceException) {
					throw ex;
				}
				retry++;
				continue;
			}
			
			switch (errorCode) {
				case WRONG_CRC_RECEIVED:									
					if (retry >= maxRetryOnResourceException) {
						// Do not retry any more.
						throw new ResourceException(
								"Received ErrorCode " + errorCode + " when trying to read ACK!");
					}
					// Doubles the comm's read timeout on every CRC failure and sleeps the old
					// value, for example 100 then 200 then 400. The raised timeout stays set on
					// the comm after this method returns.
					int timeout = comm.getReadTimeout();
					comm.setReadTimeout(timeout * 2);
					LogHelper.info(this, "Wrong CRC, retry with new timeout (%s->%s), retry count (%d)", timeout, comm.getReadTimeout(), retry);
					ThreadHelper.uninterruptableSleep(timeout);
					break;
					
				case ACK:
					return;
				
				// error code to be thrown
				case INVALID_REGISTER_NUMBER:
				case UNKNOWN_JOB:
					throw new ProtocolResourceException(
							"Received ErrorCode "
									+ errorCode
									+ " when trying to read ACK!");
				case ACCESS_DENIED:
					throw new AccessDeniedResourceException();
				case HARDWARE_ERROR:
				case NACK:
					throw new HardwareResourceException(
							"Received ErrorCode " + errorCode + " when trying to read ACK!");
				// Remaining codes such as BAD_CHECKSUM, EEPROM_ERROR, I2C_ERROR, WRONG_COUNT_READ
				// and WRONG_SIZE are retried after a 200 ms pause until the cap is reached.
				default:
					if (retry >= maxRetryOnResourceException) {
						throw new ResourceException(
								"Received ErrorCode " + errorCode + " when trying to read ACK!");
					}
					LogHelper.info(this, "Received ErrorCode " + errorCode + ", retrying!");
					
					ThreadHelper.uninterruptableSleep(200L);
					break;
			}
			// Only the WRONG_CRC_RECEIVED and default branches reach this point, so only they use
			// up a retry here.
			retry++;
		}

	}
	
	/**
	 * An unsupported value logs an assertion and falls back to using the checksum.
	 */
	private boolean useChecksum(HiresCommProtocol.UseChecksum checksum) {
		switch (checksum) {
		case INTEL_HEX_FILE:
			return true;
		case NONE:
			return false;
		default:
			LogHelper.assertFalse(this, "Unsupported checksum: %s => use %s", checksum, HiresCommProtocol.UseChecksum.INTEL_HEX_FILE);
			return true;
		}
	}

	/**
	 * Command byte codes put in the first byte of a command frame.
	 */
	public enum Command {
		PROG_REGISTER_LCD((byte) 0x07), 
		READ_FPGA_REGISTER((byte) 0x2a), 
		READ_REGISTER(((byte) 0x01)), 
		UNLOCK((byte) 0x1e), 
		WRITE_FPGA_REGISTER((byte) 0x2b), 
		WRITE_REGISTER((byte) 0x02);
		
		private final byte byteCode;

		private Command(byte byteCode) {
			this.byteCode = byteCode;
		}
		
		public final byte getByteCode() {
			return this.byteCode;
		}
	}
	
	/**
	 * Error codes for communication protocol.
	 */
	private enum ErrorCode {
		ACCESS_DENIED((byte) 0x1f), 
		ACK((byte) 0x06), 
		BAD_CHECKSUM((byte) 0x03), 
		EEPROM_ERROR((byte) 0x01), 
		HARDWARE_ERROR((byte) 0x20), 
		I2C_ERROR((byte) 0x07), 
		INVALID_REGISTER_NUMBER((byte) 0x05), 
		NACK((byte) 0x1e), 
		UNKNOWN_JOB((byte) 0x02), 
		WRONG_COUNT_READ((byte) 0x08), 
		/**
		 * A device byte of 0xff maps to this constant and so gets the same handling as a locally
		 * detected CRC mismatch.
		 */
		WRONG_CRC_RECEIVED((byte) 0xff), 
		WRONG_SIZE((byte) 0x04);

		private final byte byteCode;

		/**
		 * @param byteCode the byte code associated with the error code.
		 */
		private ErrorCode(byte byteCode) {
			this.byteCode = byteCode;
		}

		/**
		 * Linear search over all constants. It returns null for an unknown byte, which
		 * readErrorCode turns into an exception.
		 */
		public static ErrorCode fromByteCode(byte byteCode) {
			for (ErrorCode errorCode : ErrorCode.values()) {
				if (errorCode.byteCode == byteCode) {
					return errorCode;
				}
			}
			return null;
		}
	}
}

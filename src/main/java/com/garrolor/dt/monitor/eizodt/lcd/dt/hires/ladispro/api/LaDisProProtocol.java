package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresProgramSwitchProvider;

/**
 * Implementation of the laDisPro protocol
 */
public class LaDisProProtocol extends EizoDtHiResProtocol {

	/**
	 * States of the recovery loop in resetCommunication; each pass of that loop runs one state and
	 * picks the next.
	 */
	private enum ResetCommands {
		BAUDRATE, PING, RESET, SPECIAL_RESET;
	}

	/** Number of bytes, which are read points out some incorrect input */
	private static final int NUMBER_WRONG_BYTES = 10;

	private static final byte BOOTLOADER_ACK = (byte) 0xCC;

	private static final byte BOOTLOADER_NACK = (byte) 0x33;

	/**
	 * Ping frame. The single reply byte tells which program is running: 0xCC or 0x33 means the
	 * boot program, 0x66 means the monitor program.
	 */
	private static final byte[] PING_COMMAND = { (byte) 0x03, (byte) 0x20, (byte) 0x20 };

	private static final byte MONITOR_PING_ACK = (byte) 0x66;

	private static final byte MONITOR_PROGRAM_ACK = (byte) 0x06;

	private static final byte BOOTLOADER_STATUS_OK = (byte) 0x40;

	/**
	 * Creates the protocol class that handles the communication to the LaDisPro
	 * monitors
	 *
	 * @param scrcHiresLcd
	 */
	public LaDisProProtocol(final LaDisPro scrcHiresLcd) {
		super((AbstractHiresLCD) scrcHiresLcd);
	}

	/**
	 * Sets the length information of the transmitting program file.
	 *
	 * @param lengthInByte
	 *            length of monitor program file in bytes
	 * @throws ResourceException
	 *             Throws an exception if sending command to the hardware
	 *             resource fails, i.e. serial interface.
	 */
	public final void bootloaderDownloadPrepare(final int lengthInByte) throws ResourceException {
		// Layout: [0] total length (11), [1] checksum, [2] command 0x21, [3..6] left zero, [7..10]
		// length big-endian.
		final byte[] writeMessage = new byte[11];

		/*
		 * Set message start address to CRC8Check address (1) Set command ID to
		 * Set Download length command (0x21) Set CRC8Check because first byte
		 * is not included Set command length to 11 bytes
		 */
		writeMessage[2] = 0x21;
		// Big-endian split, e.g. 0x00012345 gives 0x00 0x01 0x23 0x45 in bytes 7..10.
		writeMessage[7] = (byte) ((lengthInByte >> 24) & 0xFF);
		writeMessage[8] = (byte) ((lengthInByte >> 16) & 0xFF);
		writeMessage[9] = (byte) ((lengthInByte >> 8) & 0xFF);
		writeMessage[10] = (byte) (lengthInByte & 0xFF);

		// Computed while bytes 0 and 1 are still zero. Writing byte 0 first would change the
		// checksum.
		writeMessage[1] = (byte) CRC.sumUpBytes(writeMessage, 0xFF);

		writeMessage[0] = (byte) writeMessage.length;

		// send download preparation command
		// Sometime the first command after power on fails, so we reset the
		// communication and resend the command
		try {
			// Only one retry. resetCommunication never throws, so a second failure comes from the
			// resend.
			bootloaderReadWrite(writeMessage, 0);
		} catch (final ResourceException e) {
			resetCommunication();
			bootloaderReadWrite(writeMessage, 0);
		}
	}

	/**
	 * Downloads src to the laDis and saves it to flash.
	 *
	 * @param src
	 *            The data to be download to flash.
	 * @throws ResourceException
	 *             If sending command to the hardware resource fails, i.e.
	 *             serial interface.
	 */
	public final void bootloaderFlashFirmware(final byte[] src) throws ResourceException {
		// Bytes 0..2 are zero while the checksum is summed. Afterwards byte 0 gets BOOTLOADER_ACK,
		// byte 1 the length and byte 2 the checksum.
		final byte[] writeMessage = new byte[4 + src.length];
		// Message start address for CRC8CRC calculation
		
		for (int i = 0; i < 3; i++) {
			writeMessage[i] = 0x00;
		}
		// Command
		writeMessage[3] = 0x24;
		// Data
		System.arraycopy(src, 0, writeMessage, 4, src.length);
		// Signature
		writeMessage[2] = (byte) CRC.sumUpBytes(writeMessage, 0xFF);
		// Set only after the checksum, so these two bytes stay zero during summing.
		writeMessage[0] = BOOTLOADER_ACK;
		// Length counts command, checksum and data, e.g. 10 data bytes give 13.
		writeMessage[1] = (byte) (src.length + 3);
		bootloaderReadWrite(writeMessage, 0);
	}

	/**
	 * Resets the device.
	 *
	 * @throws ResourceException
	 *             Throws an exception if sending command to the hardware
	 *             resource fails, i.e. serial interface.
	 */
	public final void bootloaderReset() throws ResourceException {
		byte[] writeMessage;

		// Same reset command that switchProgram sends, here prefixed with BOOTLOADER_ACK. Throws
		// if the monitor program is not detected within about 5 s.
		writeMessage = new byte[] { BOOTLOADER_ACK, 0x03, 0x25, 0x25 };
		bootloaderReadWrite(writeMessage, 0);

		waitForProgram(HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM);
	}

	/**
	 * Reads bootloader status, that indicates any problems in the previous
	 * executed command, and resets it to stand-by state. After a status query,
	 * new protocol commands are accepted.
	 *
	 * @throws ResourceException
	 *             if unable to read from resource
	 */
	public final void bootloaderStatus() throws ResourceException {
		// The reply must be exactly 3 bytes. Byte 0 must be 3 and byte 2 must be the OK status;
		// anything else throws.
		final byte[] writeMessage = { 0x03, 0x23, 0x23 };
		final byte[] readMessage = bootloaderReadWrite(writeMessage, 3);

		if (readMessage[0] != 3) {
			throw new ResourceException("First received reply byte of bootloader status is invalid: " + readMessage[0]);
		}

		if (readMessage[2] != BOOTLOADER_STATUS_OK) {
			throw new ResourceException("Bootloader - Previous operation failed: " + readMessage[2]);
		}
	}

	/**
	 * Pings without waiting for an acknowledge and skips reply bytes of 0x00. Any reply byte other
	 * than the three known codes throws.
	 */
	public final HiresProgramSwitchProvider.HiresProgram getActiveProgram() throws ResourceException {
		final byte[] readMessage = readWrite(PING_COMMAND, 1, false, true, (byte) 0x00);

		if (readMessage.length == 0) {
			throw new ResourceException("LaDisPro program can not be detected");
		}

		if (readMessage[0] == BOOTLOADER_ACK || readMessage[0] == BOOTLOADER_NACK) {
			return HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM;
		} else if (readMessage[0] == MONITOR_PING_ACK) {
			return HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM;
		}

		throw new ResourceException("LaDisPro program can not be detected");
	}

	/**
	 * Loads the monitor defaults. After the successful package confirmation by
	 * the monitor, the Default Values signal is sent to connected systems. Note
	 * that system switching is not allowed while restoring default values
	 *
	 * @throws ResourceException
	 *             Throws an exception if sending command to the hardware
	 *             resource fails, i.e. serial interface.
	 */
	public final void loadMonitorDefaults() throws ResourceException {
		generalCommand(new byte[] { 0x21, 0x01 });
	}

	/**
	 * No-op if the requested program is already active. Boot is entered with general command 0x18;
	 * the monitor program is entered with the bootloader reset command.
	 */
	public final void switchProgram(final HiresProgramSwitchProvider.HiresProgram program) throws ResourceException {
		if (getActiveProgram() == program) {
			// Nothing to do
			return;
		}

		byte[] writeMessage;

		if (program == HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM) {
			writeMessage = new byte[] { 0x18 };
			generalCommand(writeMessage);
		} else {
			writeMessage = new byte[] { 0x03, 0x25, 0x25 };
			bootloaderReadWrite(writeMessage, 0);
		}

		waitForProgram(program);

		// In couple cases the monitor still need some time before communication
		// is possible again
		ThreadHelper.uninterruptableSleep(1000L);
	}

	/**
	 * Waits for BOOTLOADER_ACK after writing and keeps the first reply byte even if it is 0x00.
	 */
	private byte[] bootloaderReadWrite(final byte[] writeMessage, final int bytesToRead) throws ResourceException {
		return bootloaderReadWrite(writeMessage, bytesToRead, true, false);
	}

	private byte[] bootloaderReadWrite(final byte[] writeMessage, final int bytesToRead, final boolean waitForAccept,
			final boolean ignoreFirstByte) throws ResourceException {
		return readWrite(writeMessage, bytesToRead, waitForAccept, ignoreFirstByte, BOOTLOADER_ACK);
	}

	/**
	 * Reads up to 10 single bytes. Expected bytes are checked first, so a listed 0xCC or 0x33 is
	 * accepted rather than treated as an error. Unlisted 0x06, 0xCC or 0x33 throw at once; other
	 * bytes are skipped until the tenth.
	 */
	private void readAck(final Comm comm, final byte... validImmediateResponse) throws ResourceException {
		for (int i = 1; i <= 10; i++) { // TODO What about doing this
										// forever and throw unhandled error if
										// invalid data or error code + resend
										// instead?
			byte responseCode[];

			responseCode = comm.read(1);
			for (final byte validData : validImmediateResponse) {
				if (responseCode[0] == validData) {
					return;
				}
			}

			switch (responseCode[0]) {
				case (byte) 0x06:
				case (byte) 0xCC:
				case (byte) 0x33:
					throw new HardwareResourceException("Received ErrorCode " + responseCode[0]
							+ " when trying to read ACK!");
				default:
					if (i == 10) {
						throw new HardwareResourceException("Don't received ErrorCode");
					}
					break;
			}
		}
	}

	/**
	 * A null writeMessage skips writing and the acknowledge. bytesToRead <= 0 returns an empty
	 * array. A short read throws. With ignoreFirstByte, replies starting with 0x00 are re-read up
	 * to NUMBER_WRONG_BYTES times, then an empty array is returned.
	 */
	private byte[] readWrite(final byte[] writeMessage, final int bytesToRead, final boolean waitForAccept,
			final boolean ignoreFirstByte, final byte... expectedResponse) throws ResourceException {
		return performCommOperation(new AbstractMonitorProtocol.CommOperation<byte[]>() {

			@Override
			public byte[] perform(final Comm comm) throws ResourceException {
				byte[] readMessage = new byte[0];

				if (writeMessage != null) {
					comm.write(writeMessage);

					if (waitForAccept) {
						readAck(comm, expectedResponse);
					}
				}

				if (bytesToRead > 0) {
					for (int i = 0; i < NUMBER_WRONG_BYTES; i++) {
						readMessage = comm.read(bytesToRead);

						if (readMessage.length != bytesToRead) {
							throw new ResourceException("Receive " + readMessage.length
									+ "bytes instead of " + bytesToRead + " bytes");
						}

						if (!ignoreFirstByte || readMessage[0] != 0x00) {
							return readMessage;
						}
					}
				}

				return new byte[0];
			}
		});
	}

	/**
	 * At most 50 steps and never throws. It returns early once a ping answers 0xCC or 0x66. Failed
	 * pings alternate between RESET and SPECIAL_RESET. A failed reset sends BAUDRATE and then
	 * pings again.
	 */
	private void resetCommunication() {
		boolean reset = false;
		ResetCommands cmd = ResetCommands.PING;

		for (int i = 0; i < 50; i++) {
			switch (cmd) {
				case BAUDRATE:
					try {
						readWrite(new byte[] { (byte) 0x55, (byte) 0x55 }, 0, false, false);
					} catch (final ResourceException e) {
						// Ignore and continue as expected
					}
					cmd = ResetCommands.PING;
					break;
				case PING:
					try {
						final byte[] readMessage = readWrite(PING_COMMAND, 1, false, true, (byte) 0x00);

						if (readMessage.length > 0
								&& (readMessage[0] == BOOTLOADER_ACK || readMessage[0] == MONITOR_PING_ACK)) {
							return;
						}
					} catch (final ResourceException e) {
						// Ignore and continue as expected
					}

					if (reset) {
						cmd = ResetCommands.SPECIAL_RESET;
						reset = false;
					} else {
						cmd = ResetCommands.RESET;
						reset = true;
					}

					break;
				case RESET:
					try {
						// Both acknowledge codes count as success, because either program may be
						// running.
						readWrite(new byte[] { 0x03, 0x25, 0x25 }, 0, true, true, BOOTLOADER_ACK, BOOTLOADER_NACK);
						cmd = ResetCommands.PING;
					} catch (final ResourceException e) {
						cmd = ResetCommands.BAUDRATE;
					}
					break;
				case SPECIAL_RESET:
					try {
						readWrite(new byte[] { BOOTLOADER_ACK, 0x03, 0x25, 0x25 }, 0, true, true, BOOTLOADER_ACK,
								BOOTLOADER_NACK);
						cmd = ResetCommands.PING;
					} catch (final ResourceException e) {
						cmd = ResetCommands.BAUDRATE;
					}
					break;
				default:
					cmd = ResetCommands.PING;
			}
		}
	}

	/**
	 * Polls every 500 ms until 5 s have passed; the first poll comes after 500 ms. Read errors are
	 * ignored. The message names the boot program whatever the target.
	 */
	private void waitForProgram(final HiresProgramSwitchProvider.HiresProgram program) throws ResourceException {
		long maxTime = System.currentTimeMillis() + 5000;

		do {
			ThreadHelper.uninterruptableSleep(500L);

			try {
				HiresProgramSwitchProvider.HiresProgram returnedProgram = getActiveProgram();
				
				if (returnedProgram == program) {
					return;
				}
			} catch (final ResourceException e) {
				// Ignore and continue trying
			}
		} while (System.currentTimeMillis() < maxTime);

		throw new ResourceException("Switching to boot program failed. Flashing monitor program cannot continue");
	}
}

package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Provides EEPROM access commands of the Hires protocol.
 */
public class EEPROMAccess {
	/**
	 * Opcodes sent as the first byte of each EEPROM command.
	 */
	private static final byte PROG_ALL_REGISTERS = (byte) 0x32;
	private static final byte PROGRAM_GP_EEPROM_DATA = (byte) 0x24;
	private static final byte READ_GP_EEPROM_DATA = (byte) 0x23;
	private static final byte RESTORE_EEPROM_DEFAULTS = (byte) 0x21;
	private static final byte SAVE_AS_EEPROM_DEFAULTS = (byte) 0x22;
	private final EizoDtHiResProtocol protocol;

	/**
	 * The source of the restore defaults operation.
	 */
	private static enum DefaultsDataSource {
		/**
		 * Using the defaults from EEPROM.
		 */
		EEPROM((byte) 0x00),
		/**
		 * using the defaults from firmware.
		 */
		FIRMWARE((byte) 0x01);
		/**
		 * The protocol-level constant.
		 */
		private final byte code;

		/**
		 * Constructor setting the protocol-level constant.
		 * 
		 * @param code
		 *            the protocol-level constant.
		 */
		private DefaultsDataSource(final byte code) {
			this.code = code;
		}
	}

	/**
	 * Constructor setting the underlying protocol.
	 * 
	 * @param protocol
	 *            the protocol to use.
	 */
	public EEPROMAccess(final EizoDtHiResProtocol protocol) {
		this.protocol = protocol;
	}

	/**
	 * Reads GP EEPROM Data for reading configuration data from EEPROM.
	 * 
	 * @param startOffset
	 *            Start Offset to read from
	 * @param length
	 *            number of bytes to read.
	 * @return Readback data.
	 * @throws ResourceException
	 *             if accessing resources fails, e.g. due to unsupported command.
	 */
	public final byte[] readGPData(final byte startOffset, final byte length) throws ResourceException {
		// The command is opcode, start offset and length; offset and length are single bytes, and
		// the same length sets how many bytes are read back.
		final byte[] cmd = { EEPROMAccess.READ_GP_EEPROM_DATA, startOffset, length };
		return this.protocol.readBlock(cmd, length, false);
	}

	/**
	 * Restores the factory defaults stored in EEPROM.
	 * 
	 * @throws ResourceException
	 *             if accessing resources fails, e.g. due to unsupported command.
	 */
	public final void restoreFactoryDefaults() throws ResourceException {
		this.restoreDefaults(DefaultsDataSource.EEPROM);
	}

	/**
	 * Restores the firmware defaults.
	 * 
	 * @throws ResourceException
	 *             if accessing resources fails, e.g. due to unsupported command.
	 */
	public final void restoreFirmwareDefaults() throws ResourceException {
		this.restoreDefaults(DefaultsDataSource.FIRMWARE);
	}

	/**
	 * Saves all current configuration data as factory defaults.
	 * 
	 * @throws ResourceException
	 *             if accessing resources fails, e.g. due to unsupported command.
	 */
	public final void saveFactoryDefaults() throws ResourceException {
		final byte[] cmd = { EEPROMAccess.SAVE_AS_EEPROM_DEFAULTS };
		this.protocol.generalCommand(cmd);
	}

	/**
	 * Writes GP EEPROM Data for general configuration data.
	 * 
	 * @param data
	 *            the data to write at the given offset.
	 * @param startOffset
	 *            Start Offset to write from.
	 * @throws ResourceException
	 *             if accessing resources fails, e.g. due to unsupported command.
	 */
	public final void writeGPData(final byte[] data, final byte startOffset) throws ResourceException {
		// The data length is sent as one byte after the opcode and offset, and the data follows as
		// the block payload.
		final byte[] cmd = { EEPROMAccess.PROGRAM_GP_EEPROM_DATA, startOffset, (byte) data.length };
		this.protocol.writeBlock(cmd, data, false);
	}

	/**
	 * Reset to factory or firmware values.
	 * 
	 * @param source
	 *            the source of the defaults, {@link DefaultsDataSource#EEPROM} or
	 *            {@link DefaultsDataSource#FIRMWARE}
	 * @throws ResourceException
	 *             if accessing resources fails, e.g. due to unsupported command.
	 */
	private void restoreDefaults(final DefaultsDataSource source) throws ResourceException {
		// Both restore variants share one opcode; the second byte alone selects whether EEPROM or
		// firmware defaults are used.
		final byte[] cmd = { EEPROMAccess.RESTORE_EEPROM_DEFAULTS, source.code };
		this.protocol.generalCommand(cmd);
	}

	/**
	 * Sends the 'prog all registers' command.
	 * 
	 * @throws ResourceException
	 *             if accessing resources fails, e.g. due to unsupported command.
	 */
	public final void progAllRegisters() throws ResourceException {
		final byte[] cmd = { EEPROMAccess.PROG_ALL_REGISTERS };
		this.protocol.generalCommand(cmd);
	}

}

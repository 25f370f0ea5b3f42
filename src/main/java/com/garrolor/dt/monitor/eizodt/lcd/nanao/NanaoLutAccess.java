/*
 * Reads and writes a Nanao monitor's gamma lookup tables through its byte registers, using three
 * 256-entry channel tables on colour monitors and one table otherwise. Each table transfer first
 * writes a four-byte command to the table-select register, then reads or writes the table-data
 * register. Entries travel as two bytes in the monitor's byte order, or through DeltaLutConverter
 * when the monitor needs delta LUTs. Programming runs the table write inside calibration mode,
 * together with colour temperature reset, backlight, save and gamma model tag steps. Storage reads
 * activate each identifier in turn and restore the previously active LUT afterwards.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NanaoLutAccess implements LutAccess {

	/**
	 * Gives the first byte of the table-select command; readLUT sends it, while writeLUT always
	 * sends the literal 1, which equals CALIBRATION's number.
	 */
	public static enum TableApplication {
		CALIBRATION(0x01), QC(0x03);

		private final byte applicationNumber;

		private TableApplication(final int applicationNumber) {
			this.applicationNumber = (byte) applicationNumber;
		}

		public byte getApplicationNumber() {
			return this.applicationNumber;
		}
	}

	/**
	 * Names the table set that a read or write targets; getTableArray maps each destination to the
	 * per-channel selector codes below.
	 */
	public static enum TableDestination {
		I_RAM, I_ROM, O_RAM, O_ROM, S_ROM
	}

	/**
	 * Holds the number of entries per channel table, so flat raw data for a colour monitor is 3 ×
	 * 256 = 768 words.
	 */
	public static final int TABLE_SIZE = 256;

	private static final byte TABLE_B_I_RAM = 0x41;

	private static final byte TABLE_B_I_ROM = (byte) 0xC1;

	private static final byte TABLE_B_O_RAM = 0x40;

	private static final byte TABLE_B_O_ROM = (byte) 0xC0;

	private static final byte TABLE_B_S_ROM = 0x42;

	private static final byte TABLE_G_I_RAM = 0x21;

	private static final byte TABLE_G_I_ROM = (byte) 0xA1;

	private static final byte TABLE_G_O_RAM = 0x20;

	private static final byte TABLE_G_O_ROM = (byte) 0xA0;

	private static final byte TABLE_G_S_ROM = 0x22;

	/**
	 * Lists the selector codes for each destination in red, green, blue order, matching the table
	 * index used by readLUT and writeLUT. getTableArray returns these shared arrays directly, so
	 * callers must not change their contents.
	 */
	private static final byte[] TABLE_I_RAM_ARRAY = new byte[] { NanaoLutAccess.TABLE_R_I_RAM, TABLE_G_I_RAM,
			TABLE_B_I_RAM };

	private static final byte[] TABLE_I_ROM_ARRAY = new byte[] { NanaoLutAccess.TABLE_R_I_ROM, TABLE_G_I_ROM,
			TABLE_B_I_ROM };

	private static final byte[] TABLE_O_RAM_ARRAY = new byte[] { NanaoLutAccess.TABLE_R_O_RAM, TABLE_G_O_RAM,
			TABLE_B_O_RAM };

	private static final byte[] TABLE_O_ROM_ARRAY = new byte[] { NanaoLutAccess.TABLE_R_O_ROM, TABLE_G_O_ROM,
			TABLE_B_O_ROM };

	private static final byte TABLE_R_I_RAM = 0x11;

	private static final byte TABLE_R_I_ROM = (byte) 0x91;

	private static final byte TABLE_R_O_RAM = 0x10;

	private static final byte TABLE_R_O_ROM = (byte) 0x90;

	private static final byte TABLE_R_S_ROM = 0x12;

	private static final byte[] TABLE_S_ROM_ARRAY = new byte[] { TABLE_R_S_ROM, TABLE_G_S_ROM, TABLE_B_S_ROM };

	/**
	 * Holds the bytes per table entry on the register (1 with delta LUTs, 2 otherwise), filled
	 * lazily by getLutEntryByteSize.
	 */
	private Integer lutEntryByteSize;
	
	private final NanaoLcd monitor;

	/**
	 * Holds the channel-table count, fixed at construction from the monitor's colour type.
	 * getTableArray reads the colour type again on each call, so the two must agree for table
	 * indices to stay in range.
	 */
	private final int tableNumber;

	
	public NanaoLutAccess(final NanaoLcd monitor) {
		super();

		Verify.notNull("Monitor", monitor);

		this.monitor = monitor;

		if (this.monitor.getMonitorColorType() == ColorType.COLOR) {
			this.tableNumber = 3;
		} else {
			this.tableNumber = 1;
		}
	}

	/**
	 * Activates the first identifier whose LUT number equals the given one; if none matches,
	 * nothing is activated and no error is raised.
	 */
	public final void activateLutNumber(final LutNumber lutNumber) throws ResourceException {
		for (final LutIdentifier lutIdentifier : this.getMonitor().getLutIdentifiers()) {
			if (lutIdentifier.getLutNumber().equals(lutNumber)) {
				lutIdentifier.activate();
				break;
			}
		}
	}

	/**
	 * Splits a flat array of tableNumber × 256 words into one array per channel; on a colour
	 * monitor, words 0–255 become table 0, 256–511 table 1 and 512–767 table 2. Any other length
	 * fails with a VerifierException.
	 */
	public final Word[][] getLutData(final Word[] rawData) {
		Verify.arrayLength("rawData", rawData, TABLE_SIZE * this.getTableNumber(), VerifierException.class);

		final Word[][] lut = new Word[this.getTableNumber()][TABLE_SIZE];

		int index = 0;
		for (int table = 0; table < this.getTableNumber(); table++) {
			System.arraycopy(rawData, index, lut[table], 0, TABLE_SIZE);
			index += TABLE_SIZE;
		}

		return lut;
	}

	/**
	 * Reverses getLutData by concatenating the first tableNumber tables in order, 256 words from
	 * each. Every table must therefore hold at least 256 entries, and extra tables are ignored.
	 */
	public final Word[] getRawData(final Word[][] lutData) {
		final Word[] rawData = new Word[this.getTableNumber() * TABLE_SIZE];

		int index = 0;
		for (int table = 0; table < this.getTableNumber(); table++) {
			System.arraycopy(lutData[table], 0, rawData, index, TABLE_SIZE);
			index += TABLE_SIZE;
		}

		return rawData;
	}

	public final int getTableNumber() {
		return this.tableNumber;
	}

	@Override
	public final void progLut(final ProgrammableLookUpTable... lutList) throws ResourceException, FunctionException {
		// Computes each table's curve with calculateGct and programs the tables in list order; an
		// exception stops the loop and leaves earlier tables programmed.
		for (final ProgrammableLookUpTable lut : lutList) {
			final Word[][] lutData = lut.calculateGct();

			final LutIdentifier lutIdentifier = lut.getLutIdentifier();

			this.progLut(lutData, lutIdentifier);
		}
	}

	@Override
	public final void progLut(final Word[] lutRawData, final LutIdentifier lutIdentifier) throws ResourceException {
		// Sets the LUT selector to the identifier's storage position here, and the Word[][]
		// overload sets it again.
		this.getMonitor().getNumberRegister(RegisterIdent.LUT_SELECTOR).setValue(lutIdentifier.getStoragePosition());

		final Word[][] data = this.getLutData(lutRawData);

		this.progLut(data, lutIdentifier);
	}

	public final void progLut(final Word[][] lutData, final LutIdentifier lutIdentifier) throws ResourceException {
		// Switches calibration mode on for the whole sequence; the finally block switches it off
		// even when a register write throws.
		this.getMonitor().setCalibrationMode(true);
		try {

			// Reset color temperature
			if (this.getMonitor().hasRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE)) {
				// Models without the colour temperature register skip this reset.
				this.getMonitor().getNumberRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE).write(0L);
			}

			// Set storage position
			this.getMonitor().getNumberRegister(RegisterIdent.LUT_SELECTOR).setValue(lutIdentifier.getStoragePosition());

			// Write LUT data
			this.writeLUT(lutData);

			// Set backlight brightness
			if (lutIdentifier.getBacklightRegisterValue() != null) {
				// Leaves the brightness register untouched when the backlight value is null.
				this.getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).write(lutIdentifier.getBacklightRegisterValue());
			}

			// Save calibration
			this.getMonitor().getNumberRegister(RegisterIdent.NANAO_SAVE_CALIBRATION).write(0b1011L);

			// Write gamma model tag
			this.getMonitor().getLutIdentifierAdapter().writeGammaModelTag(lutIdentifier.getGammaModelData().getModelTag(),
					lutIdentifier.getLutNumber(), lutIdentifier.getStoragePosition());

		} finally {
			this.getMonitor().setCalibrationMode(false);
		}
	}

	@Override
	public final void progLutAndDetermineStoragePosition(final Word[] lutRawData, final LutIdentifier lutIdentifier)
			throws ResourceException {
		// Takes the storage position unchanged from the identifier; nothing further is determined
		// here.
		this.progLut(lutRawData, lutIdentifier);
	}

	@Override
	public final Word[][] readLUT() throws ResourceException {
		// Defaults to the I_RAM tables with the CALIBRATION application, through the overload
		// below.
		return this.readLUT(TableDestination.I_RAM);
	}

	public final Word[][] readLUT(final TableDestination tableDestination) throws ResourceException {
		return this.readLUT(tableDestination, TableApplication.CALIBRATION);
	}

	public final Word[][] readLUT(final TableDestination tableDestination, final TableApplication tableApplication)
			throws ResourceException {
		final Word[][] gamma = new Word[this.getTableNumber()][];

		final DefaultByteRegister gammaSelectRegister = this.getMonitor().getRegister(DefaultByteRegister.class,
				RegisterIdent.NANAO_TABLESELECT);

		final byte[] tableArray = this.getTableArray(tableDestination);

		for (int tableIndex = 0; tableIndex < this.getTableNumber(); tableIndex++) {
			// Builds the command bytes: application number, channel selector from tableArray, then
			// two zero bytes.
			final byte[] command = new byte[] { tableApplication.getApplicationNumber(), tableArray[tableIndex], 0,
					0 };

			gammaSelectRegister.setValue(command);

			final byte[] data = this.getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_TABLEDATA)
					.read();

			// Expects 256 × entry size bytes, which is 512 for two-byte entries and 256 for delta
			// LUTs.
			Verify.arrayLength("data", data, TABLE_SIZE * this.getLutEntryByteSize().intValue(),
					VerifierException.class);

			// read gamma table
			if (!this.getMonitor().isDeltaLutNeeded()) { // 16 bit
				gamma[tableIndex] = new Word[TABLE_SIZE];

				final byte[] value = new byte[2];
				for (int i = 0; i < TABLE_SIZE; i++) {
					// Builds entry i from bytes 2i and 2i+1, e.g. entry 3 from bytes 6 and 7, in
					// the monitor's byte order.
					System.arraycopy(data, i * 2, value, 0, 2);
					gamma[tableIndex][i] = new Word(value, this.getMonitor().isBigEndian());
				}
			} else { // 8 bit
				// Requires the converter's result to be exactly 256 words.
				gamma[tableIndex] = DeltaLutConverter.instance().convertFromDeltaLut(data);
				Verify.arrayLength("gamma[tableIndex]", gamma[tableIndex], TABLE_SIZE, VerifierException.class);
			}
		}

		return gamma;
	}

	@Override
	public final Map<? extends LutIdentifier, Word[]> readLutsFromStorage(
			Collection<? extends LutIdentifier> lutIdentifiers, final ProgressSupport progressSupport)
			throws ResourceException {

		// Remembers the active LUT before the loop, so the finally block can reactivate it even if
		// an activation, read or cast fails.
		final LutIdentifier currentlyActiveLutIdentifier = this.getMonitor().getActiveLutIdentifier();
		final Map<NanaoLutIdentifier, Word[]> rawLuts = new HashMap<NanaoLutIdentifier, Word[]>(lutIdentifiers.size());
		try {
			for (final LutIdentifier lutIdent : lutIdentifiers) {
				// readLUT always reads I_RAM with CALIBRATION, so each identifier must be
				// activated before its tables are read.
				lutIdent.activate();
				// Throws ClassCastException for identifiers that are not NanaoLutIdentifier; the
				// finally block still restores the active LUT.
				final NanaoLutIdentifier nlutIdent = (NanaoLutIdentifier) lutIdent;
				Word[][] nanaoLut = this.readLUT();
				// Stores the tables flattened to tableNumber × 256 words, the same layout
				// getLutData accepts.
				rawLuts.put(nlutIdent, getRawData(nanaoLut));
				if (progressSupport != null) {
					progressSupport.increment();
				}
			}
		} finally {
			currentlyActiveLutIdentifier.activate();
		}

		return rawLuts;
	}

	public final void writeLUT(final TableDestination tableDestination, final Word[]... lutData)
			throws ResourceException, IllegalArgumentException {

		// Requires at least tableNumber tables; any tables beyond that count are ignored.
		Verify.greaterOrEqual("lutData.Length", lutData.length, "tableCount", this.getTableNumber(),
				IllegalArgumentException.class);

		final byte[] tableArray = this.getTableArray(tableDestination);

		// Checks all lengths before any register write, so a wrong-sized table aborts without
		// changing the monitor.
		for (int tableIndex = 0; tableIndex < this.getTableNumber(); tableIndex++) {
			Verify.arrayLength("lutData[" + tableIndex + "]", lutData[tableIndex], TABLE_SIZE,
					IllegalArgumentException.class);
		}

		for (int tableIndex = 0; tableIndex < this.getTableNumber(); tableIndex++) {
			final byte[] data;

			if (!this.getMonitor().isDeltaLutNeeded()) { // 16 bit
				data = new byte[TABLE_SIZE * this.getLutEntryByteSize()];

				for (int i = 0; i < TABLE_SIZE; i++) {
					final byte[] inputData = lutData[tableIndex][i].toByteArray(this.getMonitor().isBigEndian());
					// Copies the two bytes of each entry, in the monitor's byte order, to offset
					// 2i; for example, entry 5 lands at bytes 10 and 11.
					System.arraycopy(inputData, 0, data, i * 2, 2);
				}
			} else { // 8 bit
				// Delta encoding produces the table-data bytes directly, and their length is not
				// checked here.
				data = DeltaLutConverter.instance().convertToDeltaLut(lutData[tableIndex]);
			}

			// Sends the literal 1 as the first byte whatever the destination; the destination
			// changes only the selector byte.
			final byte[] command = new byte[] { 1, tableArray[tableIndex], 0, 0 };

			// Writes the select command before the data for each channel, in the same order
			// readLUT uses.
			this.getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_TABLESELECT).setValue(command);
			this.getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_TABLEDATA).setValue(data);
		}
	}

	/**
	 * Writes the given LUT data to the I-RAM.
	 *
	 * @param lutData
	 * @throws ResourceException
	 * @throws IllegalArgumentException
	 */
	@Override
	public final void writeLUT(final Word[]... lutData) throws ResourceException, IllegalArgumentException {
		this.writeLUT(TableDestination.I_RAM, lutData);
	}

	/**
	 * Compares two given LUT arrays with each other, up to the length of the shorter one.
	 *
	 * @param lut1
	 *            Word arrays (outer array is the set of tables)
	 * @param lut2
	 *            Word arrays (outer array is the set of tables)
	 * @return Returns true if the lut words are equal.
	 */
	protected final boolean areLutsEqual(final Word[][] lut1, final Word[][] lut2) {
		// Compares only tables and entries present in both arrays; for example, three tables
		// against one compares table 0 only, and empty input gives true. Entries are compared with
		// Word.equals.
		final int tableNumber = Math.min(lut1.length, lut2.length);
		for (int secondaryColor = 0; secondaryColor < tableNumber; secondaryColor++) {
			final int arrayLength = Math.min(lut1[secondaryColor].length, lut2[secondaryColor].length);

			for (int i = 0; i < arrayLength; i++) {
				if (!lut1[secondaryColor][i].equals(lut2[secondaryColor][i])) {
					return false;
				}
			}
		}

		return true;
	}

	private Integer getLutEntryByteSize() throws ResourceException {
		// Caches the size on first use, so the monitor is asked only once here.
		if (this.lutEntryByteSize == null) {
			if (this.getMonitor().isDeltaLutNeeded()) {
				this.lutEntryByteSize = 1;
			} else {
				this.lutEntryByteSize = 2;
			}
		}

		return this.lutEntryByteSize;
	}

	private NanaoLcd getMonitor() {
		return this.monitor;
	}

	private byte[] getTableArray(final TableDestination tableDestination) throws IllegalArgumentException {
		// Colour monitors get the shared three-element arrays; any other colour type gets a new
		// one-element array holding the green-channel code for the destination.
		if (this.getMonitor().getMonitorColorType() == ColorType.COLOR) {
			switch (tableDestination) {
			case I_RAM:
				return TABLE_I_RAM_ARRAY;
			case I_ROM:
				return TABLE_I_ROM_ARRAY;
			case O_RAM:
				return TABLE_O_RAM_ARRAY;
			case O_ROM:
				return TABLE_O_ROM_ARRAY;
			case S_ROM:
				return TABLE_S_ROM_ARRAY;
			default:
				throw new IllegalArgumentException("unknown destination: " + tableDestination.name());
			}
		} else {
			final byte[] result = new byte[1];
			switch (tableDestination) {
			case I_RAM:
				result[0] = TABLE_G_I_RAM;
				break;
			case I_ROM:
				result[0] = TABLE_G_I_ROM;
				break;
			case O_RAM:
				result[0] = TABLE_G_O_RAM;
				break;
			case O_ROM:
				result[0] = TABLE_G_O_ROM;
				break;
			case S_ROM:
				result[0] = TABLE_G_S_ROM;
				break;
			default:
				throw new IllegalArgumentException("unknown destination: " + tableDestination.name());
			}

			return result;
		}
	}
}

/*
 * Reads and writes the display's 33-point lookup tables through three byte registers, red, green
 * and blue, which are fetched from the monitor on first use and cached. Reading turns each
 * unsigned byte into a Word. Writing checks the lengths and that each value is below 256, then
 * converts the values to bytes. Both progLut variants and progLutAndDetermineStoragePosition only
 * log a warning, and readLutsFromStorage also returns null.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.ByteRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;

import java.util.Collection;
import java.util.Map;

public class RevBLutAccess implements LutAccess {
	
	private final PixwareSdk2RevBMonitor monitor;
	/**
	 * Indices 0, 1 and 2 hold red, green and blue; filled by getRgbRegisters.
	 */
	private Register<byte[]>[] rgbRegisters;
	
	protected RevBLutAccess(PixwareSdk2RevBMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void progLut(ProgrammableLookUpTable... luts) {
		// not supported
		LogHelper.warn(this, "RevELutAccess#progLut may not be called!"); //$NON-NLS-1$
	}

	@Override
	public final void progLut(Word[] lutRawData, LutIdentifier lutIdentifier) {
		// not supported
		LogHelper.warn(this, "RevELutAccess#progLut may not be called!"); //$NON-NLS-1$
	}

	@Override
	public final void progLutAndDetermineStoragePosition(Word[] lutRawData, LutIdentifier lutIdentifier) {
		// not supported yet
		LogHelper.warn(this, "RevBLutAccess#progLutAndDetermineStoragePosition is not implemented yet!"); //$NON-NLS-1$
	}

	@Override
	public final Word[][] readLUT() throws ResourceException {
		// One row per colour channel in register order, 33 entries each.
		Word[][] result = new Word[3][33];
		for (int i = 0; i < result.length; i++) {
			byte[] byteArray = getRgbRegisters()[i].getValue();
			assert byteArray.length == 33;
			for (int j = 0; j < byteArray.length; j++) {
				// Masking with 0xFF reads the byte as unsigned, so byte -1 becomes 255 rather than
				// -1.
				result[i][j] = new Word(byteArray[j] & 0xFF);
			}
		}
		return result;
	}

	@Override
	public final Map<? extends LutIdentifier, Word[]> readLutsFromStorage(
			Collection<? extends LutIdentifier> lutIdentifiers,
			ProgressSupport progressSupport) {
		// not supported yet
		LogHelper.warn(this, "RevBLutAccess#readLutFromStorage is not implemented yet!"); //$NON-NLS-1$
		// Callers get null, not an empty map.
		return null;
	}

	@Override
	public final void writeLUT(Word[]... lutData) throws ResourceException, IllegalArgumentException {
		// Only the first table is length-checked before branching. An empty varargs array throws
		// ArrayIndexOutOfBoundsException here.
		Verify.arrayLength("lutData[0]", lutData[0], 33, OutOfRangeException.class); //$NON-NLS-1$
		// A single table is written to all three channels, giving identical red, green and blue
		// curves.
		if (lutData.length == 1) {
			// single LUT
			Word[] wordArray = lutData[0];
			byte[] byteArray = new byte[wordArray.length];
			int index = 0;
			for (Word word : wordArray) {
				// Values must be below 256 so that byteValue can round-trip them. For example, 200
				// is stored as byte -56, and readLUT turns it back into 200.
				Verify.smaller("word.getValue()", word.getValue(), "256", 0x100, IllegalArgumentException.class);  //$NON-NLS-1$//$NON-NLS-2$
				byteArray[index++] = word.getValue().byteValue();
			}
			// The same byte array instance is passed to all three registers.
			for (int i = 0; i < 3; i++) {
				getRgbRegisters()[i].setValue(byteArray);
			}
		} else {
			// multiple LUTs (r, g, b)
			Verify.arrayLength("lutData", lutData, 3, OutOfRangeException.class); //$NON-NLS-1$
			Verify.arrayLength("lutData[1]", lutData[1], 33, OutOfRangeException.class); //$NON-NLS-1$
			Verify.arrayLength("lutData[2]", lutData[2], 33, OutOfRangeException.class); //$NON-NLS-1$
			for (int i = 0; i < 3; i++) {
				Word[] wordArray = lutData[i];
				byte[] byteArray = new byte[wordArray.length];
				int index = 0;
				for (Word word : wordArray) {
					Verify.smaller("word.getValue()", word.getValue(), "256", 0x100, IllegalArgumentException.class);  //$NON-NLS-1$//$NON-NLS-2$
					byteArray[index++] = word.getValue().byteValue();
				}
				getRgbRegisters()[i].setValue(byteArray);
			}
		}
	}
	
	private PixwareSdk2RevBMonitor getMonitor() {
		return monitor;
	}

	/**
	 * Registers are looked up only on the first call; later calls reuse the cached array.
	 */
	private Register<byte[]>[] getRgbRegisters() throws ResourceException {
		if (rgbRegisters == null) {
			rgbRegisters = new ByteRegister[3];
			rgbRegisters[0] = getMonitor().getRegister(ByteRegister.class, RegisterIdent.LUT_RED);
			rgbRegisters[1] = getMonitor().getRegister(ByteRegister.class, RegisterIdent.LUT_GREEN);
			rgbRegisters[2] = getMonitor().getRegister(ByteRegister.class, RegisterIdent.LUT_BLUE);
		}
		return rgbRegisters;
	}

}

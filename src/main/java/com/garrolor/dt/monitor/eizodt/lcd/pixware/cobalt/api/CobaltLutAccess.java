/*
 * Reads and writes the red, green and blue lookup tables of a Cobalt display. Reading saves and
 * then disables the color LUT. It then sets each channel's address register to every index and
 * reads that channel's data register, and a finally block restores the saved state. Writing checks
 * the table lengths against the monitor's GCT format size. It then sends one four-value entry per
 * index to the gamma table entry register, retrying on one device return code. The address and
 * data register lists are looked up on first use and cached in fields.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DWord;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.DoubleWordArrayRegister;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.RegisterSaveSupport;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CobaltLutAccess implements LutAccess {
	
	private final PixwareCobaltDisplay monitor;
	/**
	 * Index 0, 1 and 2 are red, green and blue in both cached lists; readLUT depends on that
	 * matching order.
	 */
	private List<NumberRegister> lutAddressRegisters;
	private List<NumberRegister> lutDataRegisters;
	
	
	public CobaltLutAccess(final PixwareCobaltDisplay monitor) {
		this.monitor = monitor;
	}
	
	
	@Override
	public final void progLut(final ProgrammableLookUpTable... luts) {
		// FIXME not implemented yet
		LogHelper.warn(this, "CobaltLutAccess#progLut is not implemented yet!");
	}
	
	
	@Override
	public final void progLut(final Word[] lutRawData, final LutIdentifier lutIdentifier) {
		// FIXME not implemented yet
		LogHelper.warn(this, "CobaltLutAccess#progLut is not implemented yet!");
	}
	
	
	@Override
	public final void progLutAndDetermineStoragePosition(final Word[] lutRawData, final LutIdentifier lutIdentifier) {
		// FIXME not implemented yet
		LogHelper.warn(this, "CobaltLutAccess#progLutAndDetermineStoragePosition is not implemented yet!");
	}
	
	
	@Override
	public final Word[][] readLUT() throws ResourceException {
		// The GCT format size sets both the loop bound and the row length; the result is indexed
		// [channel][address].
		final int lutSize = getMonitor().getGctFormat().getSize();
		final Word[][] result = new Word[3][lutSize];
		
		final RegisterSaveSupport saveSupport = new RegisterSaveSupport(getMonitor());
		// Only COLOR_LUT_ENABLED is saved, so restoreAll puts back just that value, even when a
		// read throws.
		saveSupport.save(RegisterIdent.COLOR_LUT_ENABLED);
		getMonitor().getNumberRegister(RegisterIdent.COLOR_LUT_ENABLED).setValue(0L);
		try {
			for (int col = 0; col < 3; col++) {
				for (int lutAddress = 0; lutAddress < lutSize; lutAddress++) {
					// Each entry takes one address write followed by one data read, so a 256-entry
					// table costs 3 × 256 × 2 = 1536 register accesses.
					getLutAddressRegisters().get(col).setValue((long) lutAddress);
					result[col][lutAddress] = new Word(getLutDataRegisters().get(col).read().intValue());
				}
			}
			return result;
		} finally {
			saveSupport.restoreAll();
		}
	}
	
	
	@Override
	public final Map<? extends LutIdentifier, Word[]> readLutsFromStorage(final Collection<? extends LutIdentifier> identifiers, final ProgressSupport progressSupport) {
		// FIXME not implemented yet
		LogHelper.warn(this, "CobaltLutAccess#readLutsFromStorage is not implemented yet!");
		return null;
	}
	
	
	@Override
	public final void writeLUT(final Word[]... lutData) throws ResourceException, IllegalArgumentException {
		Word[][] colorLut = new Word[3][];
		final int lutSize = getMonitor().getGctFormat().getSize();
		// lutData[0] is checked in both branches; calling with no tables at all fails here with
		// ArrayIndexOutOfBoundsException.
		Verify.arrayLength("lutData[0]", lutData[0], lutSize, OutOfRangeException.class);
		if (lutData.length == 1) {
			// only one lut was passed, therefore it is used for all three channels
			colorLut[0] = lutData[0];
			colorLut[1] = lutData[0];
			colorLut[2] = lutData[0];
		} else {
			// Anything other than one or three tables is rejected; two tables, for example, fail
			// this length check.
			Verify.arrayLength("lutData", lutData, 3, OutOfRangeException.class);
			Verify.arrayLength("lutData[1]", lutData[1], lutSize, OutOfRangeException.class);
			Verify.arrayLength("lutData[2]", lutData[2], lutSize, OutOfRangeException.class);
			colorLut = lutData;
		}
		
		final DoubleWordArrayRegister register = getMonitor().getRegister(DoubleWordArrayRegister.class, RegisterIdent.GAMMATABLE_ENTRY_SET);
		for (int i = 0; i < lutSize; i++) {
			int tries = 0;
			boolean doRetry;
			do {
				doRetry = false;
				tries++;
				try {
					// Each entry is sent as index, red, green and blue together, so the three
					// channels at one index change in a single write.
					register.setValue(new DWord[] { new DWord(i), new DWord(colorLut[0][i]), new DWord(colorLut[1][i]), new DWord(colorLut[2][i]) });
				} catch (final PixwareResourceException e) {
					// Only return code 0x15 is retried, for at most 10 attempts: after the 10th
					// failure tries is 10 and the exception is rethrown. That allows up to 9 waits
					// of 200 ms, about 1.8 s per entry; any other code is rethrown at once.
					if (e.getReturnCode() == 0x15 && tries < 10) {
						ThreadHelper.interruptableSleep(200);
						LogHelper.info(this, "Got %d for the %d. time. retrying.", (byte) 0x15, tries);
						doRetry = true;
					} else {
						throw e;
					}
				}
			} while (doRetry);
		}
	}
	
	
	/**
	 * Built on the first call and then reused, so the three lookups happen once per instance.
	 */
	private List<NumberRegister> getLutAddressRegisters() throws ResourceException {
		if (lutAddressRegisters == null) {
			lutAddressRegisters = new ArrayList<>();
			lutAddressRegisters.add(getMonitor().getNumberRegister(RegisterIdent.LUT_RED_ADDRESS));
			lutAddressRegisters.add(getMonitor().getNumberRegister(RegisterIdent.LUT_GREEN_ADDRESS));
			lutAddressRegisters.add(getMonitor().getNumberRegister(RegisterIdent.LUT_BLUE_ADDRESS));
		}
		return lutAddressRegisters;
	}
	
	
	private List<NumberRegister> getLutDataRegisters() throws ResourceException {
		if (lutDataRegisters == null) {
			lutDataRegisters = new ArrayList<>();
			lutDataRegisters.add(getMonitor().getNumberRegister(RegisterIdent.LUT_RED));
			lutDataRegisters.add(getMonitor().getNumberRegister(RegisterIdent.LUT_GREEN));
			lutDataRegisters.add(getMonitor().getNumberRegister(RegisterIdent.LUT_BLUE));
		}
		return lutDataRegisters;
	}
	
	
	private PixwareCobaltDisplay getMonitor() {
		return monitor;
	}
	
}

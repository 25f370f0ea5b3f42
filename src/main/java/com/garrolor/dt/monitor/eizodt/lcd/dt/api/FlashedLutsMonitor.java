package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;

import java.util.List;

/**
 * Has the same LUT operations as FlashedLutsHandler, but offers no progLut and reports the maximum
 * storage index as Long. Its RawLutData is a separate type and cannot be used where
 * FlashedLutsHandler.RawLutData is expected.
 */
public interface FlashedLutsMonitor extends EizoDtLcd {

	void eraseLutsForCleanUp() throws ResourceException;

	List<? extends LutIdentifier> getLutIdentifiers(final boolean includeLutDependentMode) throws ResourceException;

	RawLutData getRawLutData(LutIdentifier lutIdentifier) throws ResourceException;

	/**
	 *
	 * Returns the maximum number of LUTs that can be stored on the monitor.
	 *
	 * To program a LUT on the monitor it is necessary to determine the maximum
	 * number of LUTs that can be stored.
	 *
	 * @return
	 * @throws ResourceException
	 */
	Long getMaximumLutStorageIndex() throws ResourceException;

	/**
	 * Holds the array passed in and returns that same array without copying it.
	 */
	class RawLutData {
		private final LutIdentifier lutIdentifier;
		private final Word[] rawLut;

		public RawLutData(final LutIdentifier lutIdentifier, final Word[] rawLut) {
			this.lutIdentifier = lutIdentifier;
			this.rawLut = rawLut;
		}

		public final LutIdentifier getLutIdentifier() {
			return this.lutIdentifier;
		}

		public final Word[] getRawLut() {
			return this.rawLut;
		}
	}
}

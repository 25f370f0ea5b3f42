package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.List;

/**
 *
 * Provides the functions to program, vanish and save {@link LutIdentifier
 * LutIdentifier}s.
 *
 */
public interface FlashedLutsHandler {
	/**
	 *
	 * Erase all flashed Luts to set device into clean up state.
	 *
	 * @throws ResourceException
	 */
	void eraseLutsForCleanUp() throws ResourceException;

	/**
	 *
	 * Returns LUT identifiers for all LUTs that are stored on the monitor.
	 *
	 * To retrieve a LUT as raw LUT at first it is necessary to determine all
	 * LUT identifiers that are stored on the monitor. This operation returns a
	 * list with all stored LUT identifiers.
	 *
	 *
	 * @param includeLutDependentMode
	 * @return
	 * @throws ResourceException
	 */
	List<? extends LutIdentifier> getLutIdentifiers(final boolean includeLutDependentMode) throws ResourceException;

	/**
	 * The identifier is expected to be one returned by getLutIdentifiers.
	 */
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
	Integer getMaximumLutStorageIndex() throws ResourceException;

	/**
	 *
	 * Programs a raw LUT on monitor side.
	 *
	 * @param lut
	 *            LUT to program.
	 * @throws ResourceException
	 *             on failure.
	 */
	void progLut(final Word[] lut, final LutIdentifier lutIdentifier) throws ResourceException;

	/**
	 * Pairs a LUT identifier with its raw words. Both values are stored as passed; null is not
	 * checked.
	 */
	class RawLutData {
		private final LutIdentifier lutIdentifier;
		private final Word[] rawLut;

		public RawLutData(final LutIdentifier lutIdentifier, final Word[] rawLut) {
			this.lutIdentifier = lutIdentifier;
			// The array is neither copied here nor in getRawLut. A change made through one
			// reference is therefore seen through the other.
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

/*
 * Gen1LutAccess is the LUT access contract for first-generation monitors. It adds a bulk erase and
 * a raw programming command to LutAccess, and it narrows readLutsFromStorage to return results
 * keyed by Gen1LutIdentifier. AbstractGeneration1Monitor relies on eraseLuts, readLUT and progLut.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;

import java.util.Collection;
import java.util.Map;

public interface Gen1LutAccess extends LutAccess {

	public void eraseLuts() throws ResourceException;

	@Override
	public void progLut(Word[] programmableLookUpTable, LutIdentifier storagePosition) throws ResourceException;

	@Override
	public Word[][] readLUT() throws ResourceException;

	/**
	 * The narrowed key type lets callers receive Gen1LutIdentifier keys for the storage positions
	 * they ask for.
	 */
	@Override
	public Map<Gen1LutIdentifier, Word[]> readLutsFromStorage(
			Collection<? extends LutIdentifier> storagePositions,
			ProgressSupport progressSupport) throws ResourceException;

	public void sendProgLutCommand(byte mode) throws ResourceException;

	@Override
	public void writeLUT(Word[]... luts) throws ResourceException,
			IllegalArgumentException;

}

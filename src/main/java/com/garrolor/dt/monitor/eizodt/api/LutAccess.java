/*
 * Declares how look-up tables are programmed into the monitor, written to it and read back from
 * it, either as raw Word arrays keyed by a LutIdentifier or as ProgrammableLookUpTable objects.
 * readLutsFromStorage reports through a ProgressSupport and returns the tables keyed by
 * identifier.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;
import java.util.Map;

public interface LutAccess {

	void progLut(ProgrammableLookUpTable... luts) throws ResourceException, FunctionException;

	void progLut(Word[] lut, LutIdentifier lutId) throws ResourceException;

	void progLutAndDetermineStoragePosition(Word[] lut, LutIdentifier lutId) throws ResourceException;

	Word[][] readLUT() throws ResourceException;

	Map<? extends LutIdentifier, Word[]> readLutsFromStorage(Collection<? extends LutIdentifier> lutIds, ProgressSupport progressSupport) throws ResourceException;

	void writeLUT(Word[]... luts) throws ResourceException, IllegalArgumentException;

}

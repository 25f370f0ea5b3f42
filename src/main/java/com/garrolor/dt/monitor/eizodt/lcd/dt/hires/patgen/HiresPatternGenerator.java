package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorSetting;

import java.util.Collection;

public interface HiresPatternGenerator extends PatternGenerator {

	/**
	 * First byte of every draw command frame sent through the protocol by both generators.
	 */
	final byte CMD_DRAW_TESTPATTERN = 0x34;

	/**
	 * start address (in the EEPROM of the monitor of the ID of the actual loaded test pattern version
	 */
	final int VERSION_ADDRESS = 0x100;

	/**
	 * use this method for drawing a test pattern
	 * 
	 * @param testpatternIdent
	 * @see TestpatternIdent
	 * @throws ResourceException
	 *             on errors drawing the pattern or writing it to the monitor
	 */
	void draw(String testpatternIdent) throws ResourceException;

	/**
	 * 
	 * @return the {@link String} representation of the {@link TestpatternIdent} which is actually drawn at the output
	 *         of the {@link PatternGenerator}
	 */
	String getCurrentPatternIdentifier();

	/**
	 * 
	 * @return a collection with the possible {@link String} representations (e.g. from {@link TestpatternIdent}) which
	 *         can be used in {@link #draw(String)}
	 * @see TestpatternIdent
	 */
	Collection<String> getPossibleTestpatternIdentStrings();
	
	/**
	 * Sets the current state of the pattern generator including the resolution of the window and the aspect ratio
	 * of the panel.
	 * 
	 * @param setting
	 */
	@Override
	void setPatternGeneratorSetting(PatternGeneratorSetting setting);
}

package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

public interface HiresTestpattern {

	/**
	 * returns the uncompressed base data of the pattern
	 */
	byte[] createData();

	/**
	 * returns one byte array for the "odd" and one for the "even" image: each row of the base data is split, the left
	 * half goes to the first array and the right half to the second.
	 */
	byte[][] createSplittedData();

	/**
	 * to which byte adress should be written
	 */
	int getAddress();

	/**
	 * the base height of the un-upscaled pattern
	 */
	int getBaseHeight();

	/**
	 * the basewidth of the un-upscaled pattern
	 */
	int getBaseWidth();

	/**
	 * the address of the even image
	 */
	int getEvenAddress();

	/**
	 * 
	 * @return the {@link FlashSector} where the flash data should be written
	 */
	FlashSector getFlashSector();

	/**
	 * the getFlashStructureVersion of the HiRes Implementation
	 */
	int getFlashStructureVersion();

	TestpatternInfo getTestpatternInfo();

	/**
	 * whether the even image has its own address
	 * 
	 * @see #createSplittedData()
	 */
	boolean isSeparateEvenImageAvailable();
}

package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.lang.ByteArrayWrapper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd.BitmapConfiguration;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd.MultipleBitmapsConfiguration;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.dt.patgen.testpattern.DataTestpattern;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Flashes the OSD bitmap table to a LaDisPro monitor by drawing the data as a test pattern and
 * then transferring it.
 */
public class LaDisProOsdUpgrader extends AbstractLaDisOsdUpgrader {

	public LaDisProOsdUpgrader(LaDisPro monitor) {
		super(monitor, false);
	}

	@Override
	protected final MultipleBitmapsConfiguration.MultipleBitmapsConfigurationCallback createMultipleBitmapsConfigurationCallback() {
		return new MultipleBitmapsConfiguration.MultipleBitmapsConfigurationCallback() {
			@Override
			public int createAddress(int size, int sector, int position) {
				// line number combines size and sector, the position is kept to 7 bits
				final int lineNr = (size << 4) + sector;
				// Example: size 1, sector 2, position 5 gives line 18 and address 18 * 128 + 5 =
				// 2309. Sectors of 16 or more overlap the next size, and positions above 127 wrap.
				final int address = (lineNr << 7) + (position & 0x7f);
				return address;
			}
		};
	}

	@Override
	protected final void doFlash(Map<Byte, BitmapConfiguration> map) throws IOException {

		// determine horizontal resolution
		final int horizontalResolution = getMonitor().getTiming().getHorizontalResolution();
		byte firstEntry = 0x0;
		boolean firstEntryKnown = false;
		ByteArrayWrapper byteArrayWrapper = new ByteArrayWrapper(getSectorSize() * 2, 256);
		// Sorting makes the first key the smallest. Byte keys sort signed, so negative keys come
		// first.
		Map<Byte, BitmapConfiguration> sortedMap = new TreeMap<Byte, BitmapConfiguration>(map);
		// iterate over table entries in ascending order
		for (Map.Entry<Byte, BitmapConfiguration> entry : sortedMap.entrySet()) {

			// The first key visited is the smallest and becomes the base offset.
			if (!firstEntryKnown) {
				firstEntry = entry.getKey();
				firstEntryKnown = true;
			}

			BitmapConfiguration bc = entry.getValue();

			// create data array for flash
			byte[] bmpData = bc.createFlashData();

			// place the entry's data at its sector relative to the first entry
			byteArrayWrapper.set((entry.getKey() - firstEntry) * getSectorSize(), bmpData);
		}

		// The array length and line width given to the transfer must match the pattern drawn here.
		DataTestpattern tp = new DataTestpattern(byteArrayWrapper.getArray(), horizontalResolution);
		getMonitor().getPatternGenerator().draw(tp);
		int areaAddress = 0;
		((LaDisPro) getMonitor()).transferConfigData(areaAddress, HiresLCD.ConfigTarget.OSD, byteArrayWrapper.getArray().length, horizontalResolution);
	}

	@Override
	protected final int getSectorSize() {
		return 65536;
	}
}

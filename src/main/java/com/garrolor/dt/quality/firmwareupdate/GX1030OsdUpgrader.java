/*
 * Adapts the LaDis OSD upgrader to the GX1030 monitor. It hands the monitor and true to the base
 * class, supplies the callback that packs bitmap addresses, and reports the flash sector size.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd.BitmapConfiguration;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd.MultipleBitmapsConfiguration;

import java.io.IOException;
import java.util.Map;

public class GX1030OsdUpgrader extends AbstractLaDisOsdUpgrader {
	public GX1030OsdUpgrader(final GX1030 monitor) {
		super(monitor, true);
	}
	
	@Override
	protected final MultipleBitmapsConfiguration.MultipleBitmapsConfigurationCallback createMultipleBitmapsConfigurationCallback() {
		return new MultipleBitmapsConfiguration.MultipleBitmapsConfigurationCallback() {
			// Shift binds tighter than OR, so entryIndex 3 with sectorAddress 2 gives 3 | 64 = 67.
			// entryIndex must stay below 32 to keep clear of the sector bits, and sectorAddress
			// values above 7 lose their upper bits to the byte cast.
			public int createAddress(final int entryIndex, final int sectorAddress, final int index) {
				// high byte: entry index in the lower bits, sector address shifted by 5; low byte: index
				final byte combined = (byte) (entryIndex | sectorAddress << 5);
				return ByteUtils.unsigned(combined, (byte)index);
			}
		};
	}
    
	@Override
    protected final void doFlash(final Map<Byte, BitmapConfiguration> map) throws IOException {
    }

	@Override
	protected final int getSectorSize() {
		return 128*1024; // sector size is 128kB
	}
}

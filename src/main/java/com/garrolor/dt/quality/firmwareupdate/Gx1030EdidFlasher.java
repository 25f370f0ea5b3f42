/*
 * Holds a GX1030 monitor and a flash sector address, both fixed at construction, for writing a
 * list of EDID data sets. getFlashAccess reaches the flash through getMonitor, so a failure on the
 * monitor side surfaces as ResourceException.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;

import java.util.List;

public class Gx1030EdidFlasher {
	private final GX1030 gx1030;
	private final byte sectorAddress;

	public Gx1030EdidFlasher(GX1030 gx1030, byte sectorAddress) {
		super();
		this.gx1030 = gx1030;
		this.sectorAddress = sectorAddress;
	}
	
	public final void flashEdidFiles(final List<EDIData> ediDataToFlash) throws ResourceException {
	}
	
	public final GX1030 getMonitor() {
		return this.gx1030;
	}

	private FlashAccess getFlashAccess() throws ResourceException {
		return getMonitor().getFlashAccess();
	}
}

/*
 * Declares how an FPGA package is flashed to a hires monitor; HiresFpgaUpgraderFactory picks the
 * implementation. One overload takes a backup configuration sector and a flag saying whether
 * writing to it is enabled, while the other takes only the package. Both accept any number of
 * progress listeners and report failures through four exception types.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFpgaPackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaConfigSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaUpgradeFailedException;

public interface HiresFpgaUpgrader {
	public void flashFpga(final HiresFpgaPackage fpgaPackage,
						  final FpgaConfigSector backupFpgaSector,
						  final boolean writingToBackupSectorEnabled,
						  final ProgressListener... progressListeners) 
		throws ResourceException, FpgaUpgradeFailedException, TimingSwitchFailedException, InvalidDataFormatException;
	
	public void flashFpga(final HiresFpgaPackage fpgaPackage,
				  final ProgressListener... progressListeners) 
		throws ResourceException, FpgaUpgradeFailedException, TimingSwitchFailedException, InvalidDataFormatException;
}

/*
 * Restores backed-up LUTs to an EizoDt monitor. It first disables GCT, erases every LUT and resets
 * the cached LUT identifiers. Then it programs each saved LUT into the slot found from its LUT
 * number, activating those marked active. Finally it programs the current LUT selection. Progress
 * counts one step per LUT, and a null LUT list is treated as empty.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupLutData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLutAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JobLoadLuts<MONITOR extends EizoDtMonitor> extends AbstractJobMonitorBackup<MONITOR, java.util.Collection<String>> {

	private final List<MonitorBackupLutData> lutData;

	public JobLoadLuts(final List<MonitorBackupLutData> aLutData, final MONITOR monitor, 	final ResultListener<java.util.Collection<String>> resultListener, 
		final ProgressListener ... progressListeners) {
		super(monitor, null, resultListener, progressListeners);
		lutData = aLutData;
	}
	
	@Override
	protected final Collection<String> doCall0() throws Exception {
	  java.util.Collection<String> errorStrings = new ArrayList<String>();
    
    // This order matters: the identifier cache is reset after the erase, so the lookups below
    // reflect the cleared monitor and not stale entries.
    LutAccessHelper.disableGct(getMonitor());
    LutAccessHelper.eraseAllLuts(getMonitor());
    LutAccessHelper.resetCachedLutIdentifiers(getMonitor());
    
		List<MonitorBackupLutData> luts = getLutData();
		getProgressSupport().setMaxValue(luts.size());
		for (MonitorBackupLutData monitorBackupLutData : luts) {
		  LutIdentifier lutIdentMonitor = LutAccessHelper.getLutIdentifier(getMonitor(), monitorBackupLutData.getNumber());
      // With no matching identifier the whole restore stops. Before throwing, GCT is disabled and
      // the current selection is programmed, so the monitor keeps a consistent selection. LUTs
      // already written stay written.
      if (lutIdentMonitor == null) {
        LutAccessHelper.disableGct(getMonitor());
        LutAccessHelper.programCurrentLutSelection(getMonitor());
        throw new IllegalArgumentException("No lutIdentifier found for LutNumber "+monitorBackupLutData.getNumber());
      }

      // The monitor's LUT access must be a HiresLutAccess; for any other kind the cast throws
      // ClassCastException.
      HiresLutAccess lutAccess = (HiresLutAccess) getMonitor().getLutAccess();
      lutAccess.progLutAndDetermineStoragePosition(
          monitorBackupLutData.getLutRawData(), monitorBackupLutData.getLutIdentifierRawData(), lutIdentMonitor);

      // activate lut
      if(monitorBackupLutData.getActive()) lutIdentMonitor.activate();
      
      getProgressSupport().increment();
		}

		// Runs once after all LUTs are written, so the activations made in the loop take effect
		// together.
		LutAccessHelper.programCurrentLutSelection(getMonitor());
		return errorStrings;
	}
	

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 5;
	}

	@Override
	protected void initSubJobs() {
	}
	

	private List<MonitorBackupLutData> getLutData() {
		// Returns a fresh empty list on null, so doCall0 sets the progress maximum to 0 and
		// programs nothing.
		if(lutData == null) return new ArrayList<MonitorBackupLutData>();
		return lutData;
	}
}

package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateData;
import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateSetting;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityAction;

/**
 * Abstract implementation of the firmware update.
 * 
 * 
 * @param <MONITOR> subtype of {@link Monitor}
 * @param <FIRMWAREUPDATEDATA> subtype of {@link FirmwareUpdateData}
 * @param <UPDATESETTING> subtype of {@link FirmwareUpdateSetting}
 */
public abstract class AbstractFirmwareUpdate<MONITOR extends Monitor, FIRMWAREUPDATEDATA extends FirmwareUpdateData, UPDATESETTING extends FirmwareUpdateSetting<?>> extends AbstractQualityAction<MONITOR, FIRMWAREUPDATEDATA, UPDATESETTING> {

	/**
	 * Arguments go unchanged to AbstractQualityAction, and a ResourceException from that
	 * constructor propagates. Because writeMonitorBackupToDatabase is a final no-op, no subclass
	 * can store backup data, and any backupData passed to it, including null, is ignored.
	 */
	protected AbstractFirmwareUpdate(MONITOR monitor,
			PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice, 
			UPDATESETTING qualitySetting,
			ResultListener<FIRMWAREUPDATEDATA> resultListener,
			ProgressListener[] progressListeners) throws ResourceException {
		super(monitor, patternGenerator, measurementDevice, qualitySetting, resultListener, progressListeners);
	}

	/**
	 * This Action doesn't write anything to the database.
	 * 
	 */
	protected final void writeMonitorBackupToDatabase(MonitorBackupData backupData) {
		// do nothing
	}

}

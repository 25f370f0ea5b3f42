/*
 * Backs up the DataManager contents of a Pixware SDK2 monitor as a list of strings. A DataManager
 * built on the monitor is first asked whether the monitor supports it. If it does, the data is
 * read from the monitor and the job then waits for the monitor to display a picture, both
 * reporting through the job's progress. If it does not, DataManagerNotSupportedException is
 * thrown, so the job produces no result at all.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManager;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManagerNotSupportedException;

import java.util.List;

public class JobSavePixwareSdk2DataManager extends
		AbstractJobMonitorBackup<PixwareSdk2Monitor, List<String>> {

	public JobSavePixwareSdk2DataManager(PixwareSdk2Monitor monitor,
			ResultListener<List<String>> resultListener,
			ProgressListener... progressListeners) {
		super(monitor, null, resultListener, progressListeners);
	}

	@Override
	protected final List<String> doCall0() throws DataManagerNotSupportedException, Exception {
		LogHelper.info(this, "JobSavePixwareSdk2DataManager doCall");
		
		DataManager dataManager = new DataManager(getMonitor());
		if (dataManager.isDataManagerSupported()) {
			dataManager.readFromMonitor(getProgressSupport().asProgressListener());
			// This wait runs only after the read has finished, and the strings are built from the
			// DataManager only once both steps are done.
			getMonitor().waitForDisplayingPicture(getProgressSupport().asProgressListener());
		} else {
			throw new DataManagerNotSupportedException("Can't create Backup, DataManager is not supported!");
		}
		
		LogHelper.info(this, "JobSavePixwareSdk2DataManager doCall finished");
		return dataManager.getAsStringList();
	}
	
	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// The fixed estimate is twice the five seconds the other single-read backup jobs in this
		// package use.
		return 10;
	}

	@Override
	protected void initSubJobs() {
	}

}

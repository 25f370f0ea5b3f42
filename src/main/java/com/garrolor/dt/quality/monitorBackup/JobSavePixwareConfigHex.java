/*
 * Reads a Pixware monitor's config.hex data as raw bytes for backup, in one step and with no
 * sub-jobs.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

public class JobSavePixwareConfigHex extends
		AbstractJobMonitorBackup<PixwareMonitor, byte[]> {

	public JobSavePixwareConfigHex(PixwareMonitor monitor,
			ResultListener<byte[]> resultListener,
			ProgressListener... progressListeners) {
		super(monitor, null, resultListener, progressListeners);
	}

	@Override
	protected void initSubJobs() {
	}

	@Override
	protected final byte[] doCall0() throws Exception {
		// Progress is set to zero with a label before the read, and the progress support is then
		// passed on so the monitor's read can report its own progress.
		getProgressSupport().progress(0, "Reading config.hex");
		byte[] data = getMonitor().readConfigHexData(
				getProgressSupport().asProgressListener());
		return data;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds()
			throws ResourceException {
		return 5;
	}

}

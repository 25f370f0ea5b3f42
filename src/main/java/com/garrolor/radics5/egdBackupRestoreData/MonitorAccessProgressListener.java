/*
 * Keeps the most recently reported Progress and exposes it as an integer percentage, which is 0
 * until the first report arrives; log messages are ignored.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.progress.Progress;
import com.garrolor.dt.commons.progress.ProgressListener;

public class MonitorAccessProgressListener implements ProgressListener {
    
	private Progress progress = null;

	@Override
	public void onLogMessage(String message) {}

	
	@Override
	public void onProgressChanged(Progress progress) {
		this.progress = progress;
	}

	public synchronized int getProgress() {
		if(progress == null){
			return 0;
		}
		return (int) progress.getPercentageComplete();
	}
}

/*
 * Reads a version label from a HiresLCD and passes it to a listener. Which label is read depends
 * on the kind of firmware update passed in: a HiresFirmwareUpdate gets the firmware version, and a
 * HiresFpgaUpdate gets the FPGA version. The job needs no measurement device or pattern generator,
 * has no sub-jobs and no cleanup.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.firmwareupdate.AbstractFirmwareUpdate;
import com.garrolor.dt.quality.firmwareupdate.HiresFirmwareUpdate;
import com.garrolor.dt.quality.firmwareupdate.HiresFpgaUpdate;

public class JobGetHiresVersionStrings extends AbstractQualityJob<HiresLCD, Void> {

	private final ResultListener<String> firmwareVersionListener;
	private final AbstractFirmwareUpdate<?, ?, ?> firmwareUpdate;

	public JobGetHiresVersionStrings(final HiresLCD monitor, final AbstractFirmwareUpdate<?, ?, ?> firmwareUpdate, final ResultListener<String> aFirmwareVersionListener, final ProgressListener... progressListeners) {
		super(monitor, null, null, null, progressListeners);
		firmwareVersionListener = aFirmwareVersionListener;
		this.firmwareUpdate = firmwareUpdate;
	}

	@Override
	public final void cleanUp(final boolean abnormalTermination) {
	}

	public final ResultListener<String> getFirmwareVersionListener() {
		return firmwareVersionListener;
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return false;
	}

	@Override
	protected final Void doCall0() throws Exception {
		// The fallback stays in place when the update is neither known type, or when reading fails
		// before any label is assigned.
		String firmwareVersion = "Unknown";

		try {

			final VersionProvider versionProvider = getMonitor().getVersionProvider();
			if (firmwareUpdate instanceof HiresFirmwareUpdate) {
				firmwareVersion = versionProvider.getVersion(MonitorComponent.FIRMWARE).getLabel();
			}
			if (firmwareUpdate instanceof HiresFpgaUpdate) {
				// Some monitors report a single FPGA and others two. With two, the labels are
				// joined, so labels "A1" and "B2" give "A1 - B2".
				if (versionProvider.getMonitorComponents().contains(MonitorComponent.FPGA)) {
					firmwareVersion = versionProvider.getVersion(MonitorComponent.FPGA).getLabel();
				} else {
					firmwareVersion = getMonitor().getVersionProvider().getVersion(MonitorComponent.FPGA_1).getLabel() + " - " + getMonitor().getVersionProvider().getVersion(MonitorComponent.FPGA_2).getLabel();
				}
			}
		} catch (final ResourceException e) {
			// The error is only logged. The listener is still called below with whatever value was
			// set before the failure.
			LogHelper.warn(this, e, "error getting the reversion of firmware ");
		}

		// The listener is called on every run, so it must be non-null.
		getFirmwareVersionListener().applyResult(firmwareVersion);

		return null;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 1; // 1 second
	}

	@Override
	protected void initSubJobs() {
	}

}

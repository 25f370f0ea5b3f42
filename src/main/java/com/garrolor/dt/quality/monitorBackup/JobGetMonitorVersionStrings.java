/*
 * Reads three version labels from a Pixware monitor (firmware, config and firmware type) and gives
 * each one to its own listener. The job needs no measurement device or pattern generator, has no
 * sub-jobs and no cleanup. Its whole work happens in one doCall0 pass.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.quality.api.AbstractQualityJob;

public class JobGetMonitorVersionStrings extends AbstractQualityJob<PixwareMonitor, Void> {

    private final ResultListener<String> firmwareVersionListener;
	private final ResultListener<String> configVersionListener;
	private final ResultListener<String> firmwareTypeListener;

	public JobGetMonitorVersionStrings(final PixwareMonitor monitor, final ResultListener<String> aFirmwareVersionListener, final ResultListener<String> aConfigVersionListener, final ResultListener<String> aFirmwareTypeListener,
	    final ProgressListener ... progressListeners) {
		super(monitor, null, null, null, progressListeners);
		configVersionListener = aConfigVersionListener;
		firmwareVersionListener = aFirmwareVersionListener;
		firmwareTypeListener = aFirmwareTypeListener;
	}

	@Override
	public final void cleanUp(final boolean abnormalTermination) {
	}

	public final ResultListener<String> getConfigVersionListener() {
		return configVersionListener;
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
    
      // The labels are read and delivered one at a time in a fixed order: firmware, config, then
      // firmware type. Any exception propagates at once, so listeners later in the sequence
      // receive nothing. All three listeners must be non-null.
      final VersionProvider versionProvider = getMonitor().getVersionProvider();

      getFirmwareVersionListener().applyResult(versionProvider.getVersion(MonitorComponent.FIRMWARE).getLabel());
      getConfigVersionListener().applyResult(versionProvider.getVersion(MonitorComponent.CONFIG).getLabel());
      getFirmwareTypeListener().applyResult(versionProvider.getVersion(MonitorComponent.FIRMWARE_TYPE).getLabel());
    
      return null;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 1;
	}

	@Override
	protected void initSubJobs() {
	}

	/**
	 * Private, unlike the other two listener getters, so the firmware-type listener is not exposed
	 * to callers.
	 */
	private ResultListener<String> getFirmwareTypeListener() {
		return firmwareTypeListener;
	}

}

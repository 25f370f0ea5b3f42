/*
 * Sets or clears bit 15 of one monitor number register according to the osdOn flag and writes the
 * result back. The write happens with calibration mode switched on, and the finally block switches
 * calibration mode off again even when the write throws.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.quality.api.AbstractQualityJob;

public class JobNanaoSetLockOsd extends AbstractQualityJob<NanaoLcd, Void> {

	private final boolean osdOn;

	public JobNanaoSetLockOsd(final NanaoLcd monitor, final boolean osdOn, final ProgressListener progressListener) {
		// No pattern generator, measurement device or result listener is passed; the job returns
		// no value.
		super(monitor, null, null, null, progressListener);
		this.osdOn = osdOn;
	}

	@Override
	public void cleanUp(final boolean abnormalTermination) {
		// noop
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	public final boolean isOsdOn() {
		return osdOn;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return false;
	}

	@Override
	protected final Void doCall0() throws ResourceException {
		final NumberRegister virtKey = getMonitor().getNumberRegister(RegisterIdent.NANAO_VITUALKEY);
		// Read before calibration mode is entered; only the write happens inside it.
		int readValue = virtKey.read().intValue();

		getMonitor().setCalibrationMode(true);
		try {
			if (isOsdOn()) {
				// Example: 0x1234 becomes 0x9234 when on. When off, masking with 0x7fff keeps only
				// bits 0 to 14, so 0x9234 becomes 0x1234.
				readValue = readValue | (1 << 15);

			} else {
				readValue = readValue & 0x7fff;
			}
			virtKey.setValue((long) readValue);
		} finally {
			getMonitor().setCalibrationMode(false);
		}
		return null;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() {
		return 0;
	}

	@Override
	protected final void initSubJobs() {
		//noop
	}
}

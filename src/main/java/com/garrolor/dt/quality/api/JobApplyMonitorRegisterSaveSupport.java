/*
 * Saves the monitor's registers when the job runs and discards the saved copies at clean-up. If
 * the job ended abnormally, clean-up first restores them. The constructor builds one
 * RegisterSaveSupport bound to the monitor. doCall0 fills it through saveAll, skipping the
 * excluded register idents and reporting progress through the job's own progress support. cleanUp
 * works on that same instance, so it only has saved registers to restore or remove after doCall0
 * has run. Neither a pattern generator nor a measurement device is needed.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.RegisterSaveSupport;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.util.Collection;

public class JobApplyMonitorRegisterSaveSupport extends AbstractQualityJob<Monitor, Void> {
	
	// fields
	
	private final Collection<RegisterIdent> registerIdentsToExcludeFromRegisterSaveSupport;
	private final RegisterSaveSupport registerSaveSupport;
	
	// construction
	
	protected JobApplyMonitorRegisterSaveSupport(final Monitor monitor, final PatternGenerator patternGenerator,
			final Collection<RegisterIdent> registerIdentsToExcludeFromRegisterSaveSupport, final ProgressListener... progressListeners) {
		// No measurement device is passed, in line with both required-flags below returning false.
		super(monitor, patternGenerator, null, null, progressListeners);
		// The exclusion collection is stored as given, so changes the caller makes before doCall0
		// runs are seen by saveAll.
		this.registerIdentsToExcludeFromRegisterSaveSupport = registerIdentsToExcludeFromRegisterSaveSupport;
		this.registerSaveSupport = new RegisterSaveSupport(monitor);
	}
	
	// public methods
	
	@Override
	public final void cleanUp(final boolean abnormalTermination) throws ResourceException {
		// if cleanup by abnormalTermination => monitor could currently be in unknown state => restore all previously saved registers to get back to previous saved state
		if(abnormalTermination) {
			getRegisterSaveSupport().restoreAll();
		}
		// remove registers
		registerSaveSupport.removeAll();
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return false;
	}
	
	// protected methods
	
	@Override
	protected final void initSubJobs() {
		// no init needed
	}
	
	@Override
	protected final Void doCall0() throws ResourceException {
		// The false flag and the exclusion list go straight to saveAll, and its progress is routed
		// into this job's progress support.
		getRegisterSaveSupport().saveAll(false, getProgressSupport().asProgressListener(), getRegisterIdentsToExcludeFromRegisterSaveSupport());
		return null;
	}
	
	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() {
		return 1;
	}
	
	// private methods
	
	private Collection<RegisterIdent> getRegisterIdentsToExcludeFromRegisterSaveSupport() {
		return registerIdentsToExcludeFromRegisterSaveSupport;
	}
	
	private RegisterSaveSupport getRegisterSaveSupport() {
		return registerSaveSupport;
	}
	
}

package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.quality.api.AbstractQualityJob;

/**
 * Sets the given <code>lutIdentifier</code> to the <code>locked</code> state, if it is lockable, and verifies the
 * resulting state.
 *
 */
public class JobSetLockLut extends AbstractQualityJob<Monitor, Void> {

	private final boolean         locked;
	private final LutIdentifier lutIdentifier;

	/**
	 * 
	 * @param monitor
	 *            the monitor that can execute this job.
	 * @param lutIdentifier
	 *            The relevant lut-identifier which can be locked. See {@link LutIdentifier#isLockable()}.
	 * @param locked
	 *            <code>true</code> means lock the <code>lutIdentifier</code>, <code>false</code>
	 *            means unlock the <code>lutIdentifier</code>.
	 */
	public JobSetLockLut(Monitor monitor, LutIdentifier lutIdentifier, boolean locked) throws ResourceException{

		// No result listener is passed, so the Void result reaches no one.
		super(monitor, null, null, null);
		this.locked = locked;
		// A null identifier is rejected at construction.
		Verify.notNull("LutIdentifier", lutIdentifier);
		this.lutIdentifier = lutIdentifier;
	}

	@Override
	public void cleanUp(final boolean abnormalTermination){

		// nothing to clean up
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable(){
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable(){
		return false;
	}

	@Override
	protected final Void doCall0() throws ResourceException{

		// Identifiers that are not lockable are left unchanged.
		if(getLutIdentifier().isLockable()){
			getLutIdentifier().setLocked(isLock());
		}

		// The verification also runs for identifiers that are not lockable. If their state differs
		// from the requested one, it fails with IllegalStateException.
		Verify.equals("LutIdentifier.islocked()", getLutIdentifier().isLocked(), String.valueOf(isLock()),
				isLock(), IllegalStateException.class);

		return null;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds(){
		return 0;
	}

	@Override
	protected final void initSubJobs(){
		// no sub-jobs
	}

	private LutIdentifier getLutIdentifier(){
		return lutIdentifier;
	}

	private boolean isLock(){
		return locked;
	}
}

/*
 * Runs a quality job against a monitor, with an optional pattern generator and measurement device,
 * plus a lazily built list of sub-jobs. doCall wraps the subclass's doCall0. When this callable
 * needs the pattern generator, doCall swaps in its own setting and adapts the generator state,
 * then restores both in nested finally blocks in reverse order. Sub-jobs are created on first
 * access to the queue through initSubJobs, run front to back by runSubJobs and pushed onto a stack
 * when they finish, so cleanup runs last-finished first. Requirement queries and the running-time
 * estimate combine this callable's own needs with those of its sub-jobs.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.AbstractInterruptibleCallable;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorSetting;
import com.garrolor.dt.patgen.api.PatternGeneratorState;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.CancellationException;

public abstract class AbstractQualityCallable<MONITOR extends Monitor, T> extends AbstractInterruptibleCallable<T>
	implements QualityCallable<T> {
	
	/**
	 * Sub-jobs whose call() returned normally, in completion order; cleanUpFinishedSubJobs pops
	 * them, so cleanup runs in reverse order. Created lazily by getFinishedSubJobs.
	 */
	private Stack<QualityCallable<?>> finishedSubJobs;
	
	private final MeasurementDevice measurementDevice;
	
	private final MONITOR monitor;
	
	private final PatternGenerator patternGenerator;
	
	/**
	 * Pending sub-jobs, null until getSubJobQueue first runs initSubJobs; runSubJobs removes them
	 * from the front until it is empty.
	 */
	private List<QualityCallable<?>> subJobQueue;
	
	/**
	 * Sum of the sub-job estimates, computed once on first request and then kept even as the queue
	 * drains. Example: jobs estimating 5 and 10 give 15, and it stays 15 after both are removed
	 * and run.
	 */
	private Integer estimatedSubJobRunningTimeInSeconds;
	
	protected AbstractQualityCallable(
			MONITOR monitor,
			PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice,
			ResultListener<T> resultListener,
			ProgressListener... progressListeners) {
		super(resultListener, progressListeners);
		// Only the monitor is checked; pattern generator and measurement device may be null, as
		// JobActivateLut passes, and getMeasurementDeviceInfo and isColorMeasurementPossible allow
		// for a null device.
		Verify.notNull("monitor", monitor);
		this.monitor = monitor;
		this.patternGenerator = patternGenerator;
		this.measurementDevice = measurementDevice;
	}
	
	/**
	 * Pops every finished job and calls its cleanUp, going on past failures so that each job is
	 * cleaned up. A CancellationException, or an InterruptedException turned into one, is kept and
	 * thrown once the stack is empty; if several occur, the last one is thrown. Other exceptions
	 * are only logged.
	 */
	public final void cleanUpFinishedSubJobs(boolean abnormalTermination) {
		CancellationException cancellationException = null;
		while(!getFinishedSubJobs().isEmpty()) {
			QualityCallable<?> job = getFinishedSubJobs().pop();
			try {
				job.cleanUp(abnormalTermination);
				// Skips the "trying next job" warning, which is logged only after a failed
				// cleanup.
				continue;
			} catch(CancellationException ex) {
				cancellationException = ex;
				LogHelper.warn(this, ex, "Exception in %s.cleanUp()", job.getClass().getSimpleName());
			} catch(InterruptedException ex) {
				cancellationException = new CancellationException(ex.getMessage());
				LogHelper.warn(this, ex, "Exception in %s.cleanUp()", job.getClass().getSimpleName());
			} catch(Exception ex) {
				LogHelper.warn(this, ex, "Exception in %s.cleanUp()", job.getClass().getSimpleName());
			}
			if(!getFinishedSubJobs().isEmpty()) {
				LogHelper.warn(this, "Trying to clean up next job (%s).", getFinishedSubJobs().peek().getClass().getSimpleName());
			}
		}
		if(cancellationException != null) {
			throw cancellationException;
		}
	}
	
	@Override
	public int getEstimatedRunningTimeInSeconds() throws ResourceException {
		// The first call also triggers initSubJobs through the queue, and the sub-job part is
		// cached from then on.
		return getEstimatedSubJobsRunningTimeInSeconds() + doGetEstimatedRunningTimeInSeconds();
	}
	
	public final MeasurementDevice getMeasurementDevice() {
		return measurementDevice;
	}

	/**
	 * The Return value may be <code>null</code> if no {@link MeasurementDevice} is attached.
	 */
	public final MeasurementDeviceInfo getMeasurementDeviceInfo() throws ResourceException {
		return getMeasurementDevice() == null ? null : getMeasurementDevice().getMeasurementDeviceInfo();
	}
	
	/**
	 * The Monitor this Job instance should handle.
	 */
	public final MONITOR getMonitor() {
		return monitor;
	}
	
	/**
	 * The Return value may be <code>null</code>.
	 */
	public MonitorInfo getMonitorInfo() throws ResourceException {
		return getMonitor() == null ? null : getMonitor().getMonitorInfo();
	}
	
	/**
	 * The first call creates the queue and runs initSubJobs.
	 */
	public final boolean hasSubJob() throws ResourceException {
		return !getSubJobQueue().isEmpty();
	}
	
	@Override
	public boolean isMeasurementDeviceRequired() throws ResourceException {
		return isMeasurementDeviceRequiredByThisCallable() || isMeasurementDeviceRequiredBySubJob();
	}
	
	@Override
	public final boolean isMeasurementDeviceRequiredBySubJob() throws ResourceException {
		// Each sub-job is asked for its full requirement, so a need deep in nested sub-jobs is
		// passed upward.
		for(QualityCallable<?> subJob : getSubJobQueue()) {
			if(subJob.isMeasurementDeviceRequired()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public abstract boolean isMeasurementDeviceRequiredByThisCallable() throws ResourceException;
	
	@Override
	public final boolean isMeasurementModeRequired() throws ResourceException {
		return isMeasurementModeRequiredByThisCallable() || isMeasurementModeRequiredBySubJob();
	}
	
	@Override
	public final boolean isMeasurementModeRequiredBySubJob() throws ResourceException {
		for(QualityCallable<?> subJob : getSubJobQueue()) {
			if(subJob.isMeasurementModeRequired()) {
				return true;
			}	
		}
		return false;
	}
	
	@Override
	public final boolean isMeasurementModeRequiredByThisCallable() throws ResourceException {
		// Either the pattern generator or the measurement device used by this callable itself
		// calls for measurement mode; sub-jobs are not consulted here.
		return isPatternGeneratorRequiredByThisCallable() || isMeasurementDeviceRequiredByThisCallable();
	}
	
	@Override
	public final boolean isPatternGeneratorRequired() throws ResourceException {
		return isPatternGeneratorRequiredByThisCallable() || isPatternGeneratorRequiredBySubJob();
	}
	
	@Override
	public final boolean isPatternGeneratorRequiredBySubJob() throws ResourceException {
		for(QualityCallable<?> subJob : getSubJobQueue()) {
			if(subJob.isPatternGeneratorRequired()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public abstract boolean isPatternGeneratorRequiredByThisCallable() throws ResourceException;
	
	/**
	 * Rejects null and appends to the end, so the job runs after everything already queued,
	 * including jobs added by initSubJobs.
	 */
	protected final boolean addSubJob(QualityCallable<?> job) throws ResourceException, NullPointerException {
		Verify.notNull("job", job);
		return getSubJobQueue().add(job);
	}
	
	/**
	 * Index follows List.add(int, E): 0 makes the job the next to run, and an index past the size
	 * throws IndexOutOfBoundsException.
	 */
	protected final void addSubJobAt(QualityCallable<?> job, int index) throws ResourceException, NullPointerException {
		Verify.notNull("job", job);
		getSubJobQueue().add(index, job);
	}
	
	/**
	 * Drains the given queue completely; it returns true if at least one job was added and false
	 * for an empty queue.
	 */
	protected final boolean addSubJobs(Queue<? extends QualityCallable<?>> jobQueue) throws ResourceException {
		boolean retVal = false;
		while(jobQueue.peek() != null) {
			retVal |= addSubJob(jobQueue.poll());
		}
		return retVal;
	}
	
	/**
	 * Needs a non-null pattern generator. The assert fails only with assertions enabled; otherwise
	 * the error is logged and the generator is switched to MEASURE, so the caller goes on in
	 * measurement mode.
	 */
	protected final void assertMeasurementModeEnabled()
			throws ResourceException {
		boolean enabled = getPatternGenerator().getPatternGeneratorState().equals(PatternGeneratorState.MEASURE);
		if(!enabled) {
			LogHelper.error(this, "Measurement mode should already be enabled");
			assert false;
			getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.MEASURE);
		}
	}
	
	/**
	 * The setting is replaced first and restored last, and the state is adapted inside it and
	 * restored first. Restoring depends on isPatternGeneratorRequiredByThisCallable giving the
	 * same answer each time it is asked, because it is asked again in the finally block.
	 */
	@Override
	protected final T doCall() throws Exception {
		long startTime = System.currentTimeMillis();
		try {
			PatternGeneratorSetting previousPatternGeneratorSetting = null;
			if(isPatternGeneratorRequiredByThisCallable()) {
				previousPatternGeneratorSetting = getPatternGenerator().getPatternGeneratorSetting();
				getPatternGenerator().setPatternGeneratorSetting(getPatternGeneratorSetting());
			}
			try {
				PatternGeneratorState previousPatternGeneratorState = null;
				if(isPatternGeneratorRequiredByThisCallable()) {
					previousPatternGeneratorState = adaptPatternGeneratorState(this);
				}
				try {
					return doCall0();
				} finally {
					// A null previous state means adaptPatternGeneratorState changed nothing, so
					// nothing is restored.
					if(previousPatternGeneratorState != null) {
						getPatternGenerator().setPatternGeneratorState(previousPatternGeneratorState);
					}
				}
			} finally {
				if(isPatternGeneratorRequiredByThisCallable()) {
					getPatternGenerator().setPatternGeneratorSetting(previousPatternGeneratorSetting);
				}
			}
		} finally {
			// Runs even when doCall0 throws, so failed runs are timed as well.
			LogHelper.debug(this, "Job %s took %sms", this, System.currentTimeMillis() - startTime);
		}
	}
	
	protected abstract T doCall0() throws Exception;
	
	protected abstract int doGetEstimatedRunningTimeInSeconds() throws ResourceException;
	
	protected final int getEstimatedSubJobsRunningTimeInSeconds() throws ResourceException {	
		if(estimatedSubJobRunningTimeInSeconds == null) {
			estimatedSubJobRunningTimeInSeconds = 0;
			for(QualityCallable<?> job : getSubJobQueue()) {
				estimatedSubJobRunningTimeInSeconds += job.getEstimatedRunningTimeInSeconds();
			}
		}
		return estimatedSubJobRunningTimeInSeconds;
	}
	
	protected final Stack<QualityCallable<?>> getFinishedSubJobs() {
		if(finishedSubJobs == null) {
			finishedSubJobs = new Stack<QualityCallable<?>>();
		}
		return finishedSubJobs;
	}
	
	protected final PatternGenerator getPatternGenerator() {
		return patternGenerator;
	}
	
	/**
	 * The default null is passed to setPatternGeneratorSetting as it is; subclasses that need a
	 * specific setting override this.
	 */
	protected PatternGeneratorSetting getPatternGeneratorSetting() {
		return null;
	}
	
	/**
	 * Called once, from getSubJobQueue on first access; jobs are added with addSubJob, addSubJobAt
	 * or addSubJobs.
	 */
	protected abstract void initSubJobs() throws ResourceException;
	
	/**
	 * Checks the pattern generator attached to the monitor, not the one passed to this callable.
	 * Color measurement needs a device, such a generator, and color support on the monitor, the
	 * generator and the device.
	 */
	protected final boolean isColorMeasurementPossible() throws ResourceException {
		if(getMeasurementDevice() == null) {
			return false;
		}
		if(getMonitor().getPatternGenerator() == null) {
			return false;
		}
		if(getMonitor().getMonitorColorType().equals(ColorType.COLOR)
			&& getMonitor().getPatternGenerator().getColorType().equals(ColorType.COLOR)
			&& getMeasurementDevice().isColorDevice()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the progress maximum to the full estimate, then runs each queued sub-job in order,
	 * checking for cancellation before each one. On success all finished jobs are cleaned up with
	 * false; on failure they are cleaned up with true and the exception is rethrown. The job that
	 * failed was never pushed, so this method does not call its cleanUp.
	 */
	protected final void runSubJobs() throws ResourceException, CancellationException, Exception {
		Integer totalTime = getEstimatedRunningTimeInSeconds();
		getProgressSupport().setMaxValue(totalTime);
		// Read before the loop because the loop empties the queue, after which only this
		// callable's own requirement would count.
		boolean measurementDeviceRequired = isMeasurementDeviceRequired();
		try {
			try {
				while(hasSubJob()) {
					cancelHook();
					QualityCallable<?> job = nextSubJob();
					// null only when the queue emptied between hasSubJob and the removal.
					if(job != null) {
						job.call();
						getFinishedSubJobs().push(job);
					}
				}
			} catch(InterruptedException ex) {
				cleanUpFinishedSubJobs(true);
				// Restores the interrupt flag before converting the interruption into a
				// CancellationException. If cleanup itself throws a CancellationException, that
				// exception replaces the original one in this and the following handlers.
				Thread.currentThread().interrupt();
				throw new CancellationException(ex.getMessage());
			} catch(Exception ex) {
				cleanUpFinishedSubJobs(true);
				throw ex;
			} catch(Error ex) {
				cleanUpFinishedSubJobs(true);
				throw ex;
			}
			cleanUpFinishedSubJobs(false);
		} finally {
			// The device is reset after success or failure alike, whenever this callable or any
			// sub-job needed it.
			if(measurementDeviceRequired) {
				MeasurementDevice device = getMeasurementDevice();
				if(device == null) {
					LogHelper.error(this, "No measurement device available although one is required!");
					assert false;
				} else {
					device.resetDevice();		
				}
			}
		}
	}
	
	/**
	 * Sets the {@link PatternGeneratorState} according to the needs of the specified {@link QualityCallable}.
	 * If it requires Measurement-Mode, the {@link PatternGenerator} is set to {@link PatternGeneratorState#MEASURE}.
	 * Otherwise, if the current state is visible and topmost, it is set to {@link PatternGeneratorState#VISIBLE}.
	 * Returns the state reported by the {@link PatternGenerator} when changing it, or <code>null</code> if nothing was changed.
	 */
	private PatternGeneratorState adaptPatternGeneratorState(QualityCallable<?> job) throws ResourceException {
		if(job.isMeasurementModeRequiredByThisCallable()) {
			return getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.MEASURE);
		}
		PatternGeneratorState state = getPatternGenerator().getPatternGeneratorState();
		if(state.isVisible() && state.isTopMost()) {
			assert !job.isMeasurementModeRequiredByThisCallable();
			return getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.VISIBLE);
		}
		return null;
	}
	
	private final List<QualityCallable<?>> getSubJobQueue() throws ResourceException {
		if(subJobQueue == null) {
			// The field is assigned before initSubJobs runs, so addSubJob calls made from
			// initSubJobs find the list and do not start initialization again.
			subJobQueue = Collections.synchronizedList(new LinkedList<QualityCallable<?>>());
			initSubJobs();
		}
		return subJobQueue;
	}
	
	private final QualityCallable<?> nextSubJob() throws ResourceException {
		try {
			// Progress grows by the job's estimate as it is taken, before it runs. Example:
			// sub-jobs of 5 and 10 plus an own estimate of 2 set a maximum of 17, and progress
			// reaches 15 once both have started.
			QualityCallable<?> job = getSubJobQueue().remove(0);
			getProgressSupport().increment(job.getEstimatedRunningTimeInSeconds());
			return job;
		} catch (java.lang.IndexOutOfBoundsException ex) {
			LogHelper.warn(this, "no more sub-jobs -> return null");
			assert false;
			return null;
		}
	}
	
}

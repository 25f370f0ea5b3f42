package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class makes communication devices report a list of found devices via a
 * callback-mechanism
 */
public class DetectionObserverRunnable implements Runnable, DetectionObserver {

	/** List of detection-groups which have been finished already */
	private List<CommDetectionGroup> finishedCommDetectionGroups;

	/** Flag indicating whether thread was interrupted */
	private volatile boolean interrupted;

	/** Notifications to wait for */
	private int notificationsToWaitFor = 1;

	/** Flag indicating if this thread is currently running */
	private boolean running;

	/** Timeout in milliseconds */
	private long timeoutMs = 60000;

	/** Start time of this thread in milliseconds */
	private long startTime;

	/** Stop time of this thread in milliseconds */
	private long stopTime;

	/**
	 * @return The elapsed time of this observer in milliseconds
	 */
	public final long getElapsedTimeMs() {
		// While running, this measures up to now; after run() ends it is fixed at stopTime -
		// startTime. Before the first run() both times are 0, so the result is 0.
		return isRunning() ? System.currentTimeMillis() - startTime : stopTime
				- startTime;
	}

	/**
	 * @return The status of this observer
	 */
	public final DetectionObserverStatus getStatus() {
		// running?
		if (isRunning())
			return DetectionObserverStatus.RUNNING;
		// timout occured?
		if (hasTimeoutOccured())
			return DetectionObserverStatus.TIMEOUT;
		// interrupted?
		if (isInterrupted())
			return DetectionObserverStatus.INTERRUPTED;
		// Running is checked first, so a timeout or interrupt shows only after run() has returned.
		// A timeout outranks an interrupt. ERROR is never returned here.
		return DetectionObserverStatus.FINISHED;
	}

	/**
	 * @return True if the elapsed time exceeds the timeout
	 */
	public final boolean hasTimeoutOccured() {
		// timout occured?
		if (getElapsedTimeMs() > timeoutMs)
			return true;
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isFinished() {
		// A null group skips the group check, so only the notification count, timeout and
		// interrupt flag decide.
		return isFinished(null);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isFinished(final CommDetectionGroup detectionGroup) {
		// detection group finished?
		if (isDetectionGroupFinished(detectionGroup)) {
			LogHelper.debug(this, "detectionGroup finished.");
			return true;
		}
		// no more notifications to wait for?
		if (!mustWaitForMoreNotifications()) {
			LogHelper.debug(this, "no more notifications to wait for.");
			return true;
		}
		// timout occured?
		if (hasTimeoutOccured()) {
			LogHelper.debug(this, "timeout occured.");
			return true;
		}
		// has thread been interrupted?
		if (isInterrupted()) {
			LogHelper.debug(this, "interrupted.");
			return true;
		}
		return false;
	}

	/**
	 * Checks if this thread was interrupted
	 * 
	 * @return True if this thread was interrupted
	 */
	public final boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Checks if this thread is currently running
	 * 
	 * @return True if this thread is currently running
	 */
	public final boolean isRunning() {
		return running;
	}

	/** {@inheritDoc} */
	@Override
	public final synchronized void notifyDetection() {
		notifyDetection(null);
	}

	/** {@inheritDoc} */
	@Override
	public final synchronized void notifyDetection(
			final CommDetectionGroup detectionGroup) {
		// store finished detection group
		if (detectionGroup != null) {
			// Groups are matched later with contains(), i.e. by equals. A null group is never
			// stored but still counts down.
			getFinishedCommDetectionGroups().add(detectionGroup);
		}
		// decrement notifications to wait for
		notificationsToWaitFor--;
	}

	/** {@inheritDoc} */
	@Override
	public final void run() {
		// The start time is taken before running is set, so getElapsedTimeMs() never sees running
		// with a stale startTime from an earlier run.
		this.startTime = System.currentTimeMillis();
		// The interrupt flag is kept, so an interrupt() made before the run starts ends it at once.
		this.running = true;
		do {
			// This is a busy wait with yield. The loop body runs at least once. The loop ends on
			// the thread's own interrupt status, which Thread.interrupted() clears, on the
			// interrupted field set by interrupt(), on the count reaching 0 or below, or on timeout.
			Thread.yield();
		} while (!Thread.interrupted() && !isInterrupted() && mustWaitForMoreNotifications()
				&& !hasTimeoutOccured());
		this.stopTime = System.currentTimeMillis();
		this.running = false;
		LogHelper.debug(this, "ObserverThread finished");
	}

	/**
	 * Interrupts this
	 */
	public final void interrupt() {
		interrupted = true;
	}

	/**
	 * Sets the number of notifications to wait for
	 * 
	 * @param numOfNotifications
	 *            The number of notifications to wait for
	 */
	public final synchronized void setNotificationsToWaitFor(
			final int numOfNotifications) {
		// A value of 0 or below ends run() after its first pass. Notifications keep counting down
		// past zero.
		this.notificationsToWaitFor = numOfNotifications;
	}

	/**
	 * Sets the delay to wait for further notifications
	 * 
	 * @param timeoutMs
	 *            The delay in ms
	 */
	public final void setTimeout(final long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	/**
	 * @return The list of finished detection groups
	 */
	private List<CommDetectionGroup> getFinishedCommDetectionGroups() {
		// Created lazily so that observers without group notifications never allocate a list.
		if (this.finishedCommDetectionGroups == null)
			this.finishedCommDetectionGroups = new ArrayList<>();
		return finishedCommDetectionGroups;
	}

	/**
	 * Checks if the given commDetectionGroup is finished
	 * 
	 * @param commDetectionGroup
	 *            The commDetectionGroup to check for
	 * @return True if the given commDetectionGroup is finished
	 */
	private boolean isDetectionGroupFinished(
			final CommDetectionGroup commDetectionGroup) {
		if (commDetectionGroup == null)
			return false;
		return getFinishedCommDetectionGroups().contains(commDetectionGroup);
	}

	/**
	 * Checks if there are more notifications to wait for
	 * 
	 * @return True if there are still notifications to wait for
	 */
	private boolean mustWaitForMoreNotifications() {
		if (notificationsToWaitFor > 0)
			return true;
		return false;
	}
}

package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that can be notified back by the spawned call-threads in order to end the detection thread as soon as possible.
 * 
 *
 */
public class DetectionObserverImpl implements DetectionObserver {

    /**
     * The allowed initial timeout in ms.
     */
    private static final long INITIAL_TIMEOUT = 5 * 60 * 1000L;

    /** Start time. */
    private long startTime;

    /** Stop time. */
    private long stopTime;

    /**
     * A list of the comm detection groups that have finished detection.
     */
    private List<CommDetectionGroup> finishedCommDetectionGroups;

    /**
     * Determines whether the detection process has been interrupted.
     */
    private boolean interrupted;

    /**
     * Number of notifications still to wait for.
     */
    private volatile int notificationsToWaitFor;

    /**
     * Timeout in ms.<br>
     * Will be reset upon creation and should be set to a matching value before detection is started.
     */
    private long timeoutMs;

    /**
     * Creates a new instance of this class with the initial timeout set.
     */
    public DetectionObserverImpl() {

        // The start time taken here is overwritten by prepare(), which resets the point the
        // timeout counts from.
        startTime = System.currentTimeMillis();
        interrupted = false;
        // 5 * 60 * 1000 ms = 300000 ms, which is 5 minutes, until setTimeout() changes it.
        setTimeout(INITIAL_TIMEOUT);

    }

    /**
     * Returns the time between the start time and the stop time.
     * 
     * @return The elapsed time in ms.
     */
    public final long getElapsedTimeMs() {

        return stopTime - startTime;

    }

    /**
     * Returns a status of this object and the processes assigned to it.
     * 
     * @return The status of the observer object.
     */
    public final DetectionObserverStatus getStatus() {

        // A timeout takes precedence over an interruption. FINISHED is returned whenever neither
        // applies, even if notifications are still pending.
        if (hasTimeoutOccured()) {

            return DetectionObserverStatus.TIMEOUT;

        } else if (isInterrupted()) {

            return DetectionObserverStatus.INTERRUPTED;

        } else {

            return DetectionObserverStatus.FINISHED;

        }

    }

    /**
     * Returns the timeout status.
     * 
     * @return True when the timeout has occured, false otherwise.
     */
    public final boolean hasTimeoutOccured() {

        // Measured from startTime and strictly greater: with the 300000 ms default, exactly 300000
        // ms elapsed is not yet a timeout.
        if ((System.currentTimeMillis() - startTime) > timeoutMs) {

            return true;

        }
        return false;

    }

    /**
     * Send an interrupt signal to the observer object and its assigned processes.
     */
    public final void interrupt() {

        interrupted = true;
        stopTime = System.currentTimeMillis();

    }

    /**
     * Returns <code>true</code> if the detection is finished, and the thread can stop execution.<br>
     * Cancelling the detection thread can be performed by calling the {@link #interrupt()} method on its detection observer.
     * 
     * @return <code>true</code> if the detection is finished, and the thread can stop execution.
     */
    @Override
    public final boolean isFinished() {

        // With a null group, only the pending notification count and interruption decide.
        return isFinished(null);

    }

    /**
     * Return true when a certain detection thread can finish, either by its detection group finishing, no more pending
     * notifications or an explicit 'interrupt' call. A timeout is only logged.
     * 
     * @param commDetectionGroup
     *        The group of comm settings the caller wants to gain information about.
     * @return True when a certain detection thread can finish.
     */
    @Override
    public final boolean isFinished(final CommDetectionGroup commDetectionGroup) {

        // A timeout is only logged and does not end the wait. Only a finished group, no pending
        // notifications or an interruption return true.
        if (isDetectionGroupFinished(commDetectionGroup)) {
            LogHelper.debug(this, "detectionGroup finished.");
            return true;

        } else if (!mustWaitForMoreNotifications()) {
            LogHelper.debug(this, "no more notifications to wait for.");
            return true;
        } else if (hasTimeoutOccured()) {
            LogHelper.debug(this, "timeout occured.");
        }
        if (isInterrupted()) {
            LogHelper.debug(this, "interrupted.");
            return true;
        }
        return false;

    }

    /**
     * Returns the interrupted status.
     * 
     * @return True when the status is interrupted, false otherwise.
     */
    public final boolean isInterrupted() {

        return interrupted;

    }

    /**
     * Notify the detection observer that the thread finished detection.
     */
    @Override
    public final synchronized void notifyDetection() {

        notifyDetection(null);

    }

    /**
     * Notify the detection observer that the current group has finished detection and processing.
     * 
     * @param commDetectionGroup
     *        The group of comm settings the caller wants to notify.
     */
    @Override
    public final synchronized void notifyDetection(final CommDetectionGroup commDetectionGroup) {

        // A null group skips the group bookkeeping but still counts as one notification.
        if (commDetectionGroup != null) {
            getFinishedCommDetectionGroups().add(commDetectionGroup);
        }

        // one notification less to wait for
        notificationsToWaitFor--;
        stopTime = System.currentTimeMillis();

    }

    /**
     * Resets internal variables - especially the internal start time to the current time.
     */
    public final void prepare() {

        // Only interruption and start time are reset. The notification count, the timeout and the
        // finished groups are kept.
        startTime = System.currentTimeMillis();
        interrupted = false;

    }

    /**
     * Sets the number of notifications this instance shall wait for to finish.
     * 
     * @param notificationsCount
     *        The number of notifications this instance shall wait for to finish.
     */
    public final synchronized void setNotificationsToWaitFor(final int notificationsCount) {

        // Each notifyDetection() lowers the counter. At 0 or below, isFinished() reports true, and
        // extra notifications only push it further negative.
        notificationsToWaitFor = notificationsCount;

    }

    /**
     * Changes the observer's timeout setting.
     * 
     * @param timeout
     *        The timeout in ms.
     */
    public final void setTimeout(final long timeout) {

        timeoutMs = timeout;

    }

    /**
     * Lazy initialized list of finished comm detections groups.
     * 
     * @return List of finished comm detections groups.
     */
    private List<CommDetectionGroup> getFinishedCommDetectionGroups() {

        if (finishedCommDetectionGroups == null) {
            finishedCommDetectionGroups = new ArrayList<>();
        }
        return finishedCommDetectionGroups;

    }

    /**
     * Returns whether the given detection group has finished detection and processing.
     * 
     * @param commDetectionGroup
     *        The query.
     * @return Whether the given detection group has finished detection and processing.
     */
    private boolean isDetectionGroupFinished(final CommDetectionGroup commDetectionGroup) {

        // A null group is never finished, so isFinished(null) depends on the counter and
        // interruption.
        if (commDetectionGroup == null) {
            return false;
        }
        return getFinishedCommDetectionGroups().contains(commDetectionGroup);

    }

    /**
     * Returns whether more notifications need to be waited for.
     * 
     * @return Whether more notifications need to be waited for.
     */
    private boolean mustWaitForMoreNotifications() {

        if (notificationsToWaitFor > 0) {
            return true;
        }
        return false;

    }

}

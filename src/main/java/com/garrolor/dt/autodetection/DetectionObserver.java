package com.garrolor.dt.autodetection;

/**
 * Interface to notify/query about the status of the detection task.
 * 
 * 
 */
public interface DetectionObserver {

	/**
	 * Returns <code>true</code> if the detection is finished, and the thread can stop execution.
	 * 
	 * @return <code>true</code> if the detection is finished, and the thread can stop execution.
	 */
	public boolean isFinished();

	/**
	 * Return true when a certain detection thread can finish.
	 * 
	 * @param commDetectionGroup
	 *            The group of comm settings the caller wants to gain information about.
	 * @return True when a certain detection thread can finish.
	 */
	public boolean isFinished(CommDetectionGroup commDetectionGroup);

	/**
	 * Notify the detection observer that the thread finished detection.
	 */
	public void notifyDetection();

	/**
	 * Notify the detection observer that the current group has finished detection and processing.
	 * 
	 * @param commDetectionGroup
	 *            The group of comm settings the caller wants to notify.
	 */
	public void notifyDetection(CommDetectionGroup commDetectionGroup);

}

package com.garrolor.dt.autodetection;

/**
 * This class notifies about exceptions thrown by threads
 */
public interface ExceptionListener {

	/**
	 * Called when an exception has been thrown in a thread
	 * 
	 * @param e
	 *            The exception
	 */
	public void exceptionOccured(final Exception e);
}

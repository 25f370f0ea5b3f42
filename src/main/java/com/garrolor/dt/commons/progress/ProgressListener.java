package com.garrolor.dt.commons.progress;

/**
 * Listener for the {@link Progress}.
 * <p>
 */
public interface ProgressListener {
    /**
     * Is called when a message should be logged.
     * <p>
     * @param logMessage the log message
     */
    void onLogMessage(final String logMessage);

    /**
     * Is called when the progress changes.
     * <p>
     * @param newProgress the new progress state
     */
    void onProgressChanged(final Progress newProgress);
}

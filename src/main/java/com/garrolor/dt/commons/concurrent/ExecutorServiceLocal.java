package com.garrolor.dt.commons.concurrent;

import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Executor service bean interface used for local access.
 * @noext
 */
public interface ExecutorServiceLocal extends ScheduledExecutorService {

    /**
     * Get the timer.
     * @return timer
     */
    public Timer getTimer();

    /**
     * Stop the service manually.
     */
    public void stop();

}

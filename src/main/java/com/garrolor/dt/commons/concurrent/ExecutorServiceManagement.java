package com.garrolor.dt.commons.concurrent;

/**
 * Executor service bean interface for management.
 */
public interface ExecutorServiceManagement {

    /**
     * Stop the service manually.
     */
    public void stop();

}

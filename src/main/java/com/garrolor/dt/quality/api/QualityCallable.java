package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.InterruptibleCallable;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Callable, representing a quality endeavour.
 * 
 * @param <T> the result type of method call().
 */
public interface QualityCallable<T> extends InterruptibleCallable<T> {

    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isPatternGeneratorRequired() throws ResourceException;

    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isPatternGeneratorRequiredByThisCallable() throws ResourceException;
    
    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     * If true, ensure, that there a PatternGenerator is available.
     */
    public boolean isPatternGeneratorRequiredBySubJob() throws ResourceException;
    
    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isMeasurementDeviceRequired() throws ResourceException;

    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isMeasurementDeviceRequiredByThisCallable() throws ResourceException;

    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isMeasurementDeviceRequiredBySubJob() throws ResourceException;
    
    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isMeasurementModeRequired() throws ResourceException;

    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isMeasurementModeRequiredByThisCallable() throws ResourceException;
    
    /**
     * Call this before submitting the job
     * to an {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isMeasurementModeRequiredBySubJob() throws ResourceException;    
    
    /**
     * Return the estimated run time in seconds.
     */
    @Override
    public abstract int getEstimatedRunningTimeInSeconds() throws ResourceException;
    
}

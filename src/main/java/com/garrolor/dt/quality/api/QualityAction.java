package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.concurrent.Future;

/**
 * Interface for getting meta information about a QualityCallable before
 * calling {@link java.util.concurrent.Future#get()}.
 * 
 */
public interface QualityAction<QUALITYDATA extends QualityData> {
    
    /**
     * Returns {@code true} if the Quality Action could be cancelled.
     */
    public boolean cancel();
    
    /**
     * Call this before submitting the job to an
     * {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isPatternGeneratorRequired() throws ResourceException;

    /**
     * Call this before submitting the job to an
     * {@link java.util.concurrent.ExecutorService}.
     */
    public boolean isMeasurementDeviceRequired() throws ResourceException;
    
    /**
     * Starts the quality action.
     * 
     * @return the Future object.
     */
    public Future<QUALITYDATA> start();

}

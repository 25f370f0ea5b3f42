package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * The Interface MeasurementCallback.
 */
public interface MeasurementCallback {

    /**
     * Do measure.
     * 
     * @return the outcome of the measurement
     * @throws ResourceException
     *             the resource exception
     */
    MeasureOutcome doMeasure() throws ResourceException;

}

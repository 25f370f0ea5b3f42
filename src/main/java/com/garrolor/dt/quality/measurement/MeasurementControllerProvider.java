package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Getting the controller may go through the ResourceManager, so callers must handle
 * ResourceException.
 */
public interface MeasurementControllerProvider {
	/**
	 * @return the measurement controller
	 * @throws ResourceException on errors in the ResourceManager
	 */
	public MeasurementController getMeasurementController() throws ResourceException;
}

package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.dao.TypedDAO;

/**
 * Interfaces that provide the specific methods.
 */
public interface LutStateDAO extends TypedDAO<LutState, String> {
    
    /**
     * @param deviceId
     *            the deviceId to find.
     * @return the {@link LutState} that contains the given deviceId.
     */
    public LutState findByDeviceId(final String deviceId);
}

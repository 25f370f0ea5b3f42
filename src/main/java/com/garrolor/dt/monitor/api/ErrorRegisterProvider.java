package com.garrolor.dt.monitor.api;

import java.util.Collection;

/**
 * Provides access to error codes contained in certain registers. 
 */
public interface ErrorRegisterProvider {

    /**
     * Returns a {@link Collection} of {@link Integer}s which contains all error codes that are present in the raw value
     * of the error register.
     * 
     * @param rawValue
     *            The raw value of the register. See {@link #readRawValue()}.
     * @return A {@link Collection} of error codes.
     */
    Collection<Integer> getErrorCodesFromRawValue(Integer rawValue);
    
    /**
     * Reads the raw value of the error register.
     * 
     * @return The raw value of the error register.
     */
    Integer readRawValue();
}

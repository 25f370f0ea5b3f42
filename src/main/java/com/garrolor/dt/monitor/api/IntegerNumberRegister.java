package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * A {@link Register} meant to read and write (integer) number {@link Comparable}s.
 * 
 */
public interface IntegerNumberRegister extends Register<Integer> {

    /**
     * @return See {@link NumberRegisterProperties#getMaxValue()}. This should only access an attribute in the register
     *         properties.
     */
    Long getMaxValue() throws ResourceException;

    /**
     * See {@link NumberRegisterProperties#getMinValue()}. This should only access an attribute in the register properties.
     * 
     * @return See {@link NumberRegisterProperties#getMinValue()}. This should only access an attribute in the register properties.
     */
    Long getMinValue() throws ResourceException;
}

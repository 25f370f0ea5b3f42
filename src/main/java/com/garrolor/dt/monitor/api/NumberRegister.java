package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Interface to wrap some register actions.
 */
public interface NumberRegister extends Register<Long> {

    /**
     * NumberRegisterHelper clamps and scales values against these bounds.
     */
    public Long getMaxValue() throws ResourceException;

    public Long getMinValue() throws ResourceException;
}

/*
 * Adds to the general register properties a minimum value, a maximum value and a byte order, as
 * used for number registers.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * properties for a NumberRegister
 *
 * @param <PROTOCOLL>
 */
public interface NumberRegisterProperties<PROTOCOLL extends CommProtocol> extends RegisterProperties<PROTOCOLL> {

    public Long getMaxValue() throws ResourceException;

    public Long getMinValue() throws ResourceException;

    boolean isBigEndian();
}

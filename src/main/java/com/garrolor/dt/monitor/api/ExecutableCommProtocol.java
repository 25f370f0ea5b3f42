/*
 * Adds to CommProtocol a single execute step for a Register, which may throw ResourceException.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * @see CommProtocol
 */
public interface ExecutableCommProtocol extends CommProtocol {

    public void execute(Register<?> register) throws ResourceException;
}

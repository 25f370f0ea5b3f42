package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;

/**
 * a Collection of Registers as part of a monitor
 */
public interface RegisterItemGroup {
    /**
     * The registers are resolved for the given monitor; this may throw while doing so.
     */
    public Collection<Register<?>> getRegisters(Monitor monitor) throws ResourceException;
}

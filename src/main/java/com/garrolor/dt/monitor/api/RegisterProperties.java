/*
 * Describes how one register is accessed over a protocol of type PROTOCOLL: its number, size,
 * timeouts, retry count, caching and refresh interval, and whether it is available, readable and
 * writeable. PixwareVideoSourceRegisterProperties fixes several of these to constants.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

public interface RegisterProperties<PROTOCOLL extends CommProtocol> {

    long getCacheRefreshInterval();

    public PROTOCOLL getCommProtocol();

    public Integer getReadTimeout();

    public int getReadWriteRetryCount();

    public int getRegisterNumber() throws ResourceException;

    int getSize() throws ResourceException;

    public Integer getWriteTimeout();

    boolean isAvailable() throws ResourceException;

    public boolean isCacheable();

    public boolean isReadable() throws ResourceException;

    public boolean isWriteable() throws ResourceException;

}

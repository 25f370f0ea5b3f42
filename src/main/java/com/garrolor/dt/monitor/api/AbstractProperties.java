package com.garrolor.dt.monitor.api;

/**
 * Properties of registerproperties to get or set "RegisterValues".
 *
 * @param  <PROTOCOLL> extends {@link CommProtocol}
 *
 * @see    RegisterProperties
 */
public abstract class AbstractProperties<PROTOCOLL extends CommProtocol>
    implements RegisterProperties<PROTOCOLL>
{

    /**
     * Default cache refresh interval.
     */
    public static final long DEFAULT_CACHE_REFRESH_INTERVAL = 800L;

    /**
     * Default maximum retry counter for read or write access without timeout exception.
     */
    public static final int DEFAULT_MAX_READ_WRITE_RETRY = 0;

    /**
     * Flag for describe if register is cacheable.
     */
    private final boolean cacheable;

    /**
     * Interval for the refresh of the cache list.
     */
    private final long cacheRefreshInterval;

    /**
     * Communication protocol of the register.
     */
    private final PROTOCOLL commProtocol;

    /**
     * Timeout for regis-reading to ended with timeout exception.
     */
    private final Integer readTimeout;

    /**
     * Repeat counter for read or write access without timeout exception.
     */
    private final Integer readWriteRetryCount;

    /**
     * Timeout for regis-writing after sending address and data to module.
     * <code>null</code> means: Use module dependent default value.
     */
    private final Integer writeTimeout;

    /**
     * Constructor.
     *
     * @param   commProtocol             Communication protocol of the register.
     * @param   cacheable                Flag for describe if register is cacheable.
     * @param   cacheRefreshInterval     Interval for the refresh of the cache list.
     * @param   readTimeout              Timeout for regis-reading to ended with timeout exception.
     * @param   readWriteRetryCount      retry counter for read/write-Accesses, no exceptions are thrown until the counter is reached.
     * @param   writeTimeout             Timeout for regis-writing after sending address and data to module (null => use default values).
     */
    public AbstractProperties(final PROTOCOLL commProtocol, final boolean cacheable, final long cacheRefreshInterval,
        final Integer readTimeout, final Integer readWriteRetryCount, final Integer writeTimeout)
    {

        super();
        // No argument is checked here; the protocol, the timeouts and the retry count are stored
        // exactly as given.
        this.commProtocol = commProtocol;
        this.cacheable = cacheable;
        this.cacheRefreshInterval = cacheRefreshInterval;
        // Both timeouts may be null; a null write timeout means the module dependent default.
        this.readTimeout = readTimeout;
        this.readWriteRetryCount = readWriteRetryCount;
        this.writeTimeout = writeTimeout;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.RegisterProperties#getCacheRefreshInterval()
     */
    public final long getCacheRefreshInterval()
    {

        return this.cacheRefreshInterval;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.RegisterProperties#getCommProtocol()
     */
    public final PROTOCOLL getCommProtocol()
    {

        return this.commProtocol;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.RegisterProperties#getReadTimeout()
     */
    public final Integer getReadTimeout()
    {

        // May return null when no read timeout was given.
        return this.readTimeout;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.RegisterProperties#getReadWriteRetryCount()
     */
    public final int getReadWriteRetryCount()
    {

        // Unboxes the stored Integer, so a null retry count given to the constructor makes this
        // throw NullPointerException.
        return this.readWriteRetryCount.intValue();
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.RegisterProperties#getWriteTimeout()
     */
    public final Integer getWriteTimeout()
    {

        // May return null, meaning the module dependent default write timeout.
        return this.writeTimeout;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.RegisterProperties#isCacheable()
     */
    public final boolean isCacheable()
    {

        return this.cacheable;
    }
}

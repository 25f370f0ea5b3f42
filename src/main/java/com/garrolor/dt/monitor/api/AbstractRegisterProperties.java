package com.garrolor.dt.monitor.api;

/**
 * Properties for registers of monitors.<br>
 * For the appropriate {@link com.garrolor.dt.monitor.api.Register}.
 * Has also the option of a cacheable register.
 *
 * @param  <PROTOCOLL> extends {@link CommProtocol}
 *
 * @see    com.garrolor.dt.monitor.api.RegisterProperties
 */
public abstract class AbstractRegisterProperties<PROTOCOLL extends CommProtocol>
    extends AbstractProperties<PROTOCOLL>
{

    /**
     * The register number of the register.
     */
    private final int registerNumber;

    /**
     * Constructor.
     *
     * @param   registerNumber  Number of the register (e.g. 0x64) in the monitor.
     * @param   commProtocol    Protocol to communicate with the monitor via the appropriate register.
     * @param   cacheable       Flag indicating, if the register should be cached.
     */
    public AbstractRegisterProperties(final int registerNumber, final PROTOCOLL commProtocol, final boolean cacheable)
    {

        // Chains with a null write timeout, i.e. the module dependent default.
        this(registerNumber, commProtocol, cacheable, null);
    }

    /**
     * Constructor.
     *
     * @param   registerNumber  Number of the register (e.g. 0x64) in the monitor.
     * @param   commProtocol    Protocol to communicate with the monitor via the appropriate register.
     * @param   cacheable       Flag indicating, if the register should be cached.
     * @param   writeTimeout    Timeout for regis-writing after sending address and data to module (<i>null</i> => use default values).<br>
     *                          The timeout is only in milliseconds.
     */
    public AbstractRegisterProperties(final int registerNumber, final PROTOCOLL commProtocol, final boolean cacheable, final Integer writeTimeout)
    {

        // E.g. new X(0x64, p, true) ends with refresh interval 800, read timeout null, retry count
        // 0 and write timeout null.
        this(registerNumber, commProtocol, cacheable, DEFAULT_CACHE_REFRESH_INTERVAL, null, Integer.valueOf(DEFAULT_MAX_READ_WRITE_RETRY), writeTimeout);
    }

    /**
     * Constructor.
     *
     * @param   registerNumber       Number of the register (e.g. 0x64) in the monitor.
     * @param   commProtocol         Protocol to communicate with the monitor via the appropriate register.
     * @param   cacheable            Flag indicating, if the register should be cached.
     * @param   cacheRefreshInterval Interval for the refresh of the cache list.
     * @param   readTimeout          Timeout for regis-reading to ended with timeout exception.<br>
     *                               Specify <i>null</i> if default values should be used.<br>
     *                               The timeout is only in milliseconds (ms).
     * @param   readWriteRetryCount  retry counter for read/write-Accesses, no exceptions are thrown until the counter is reached.
     * @param   writeTimeout         Timeout for regis-writing after sending address and data to module (<i>null</i> => use default values).<br>
     *                               The timeout is only in milliseconds (ms).
     */
    public AbstractRegisterProperties(final int registerNumber, final PROTOCOLL commProtocol, final boolean cacheable, final long cacheRefreshInterval, final Integer readTimeout,
        final Integer readWriteRetryCount, final Integer writeTimeout)
    {

        // The register number is not range-checked; any int is stored.
        super(commProtocol, cacheable, cacheRefreshInterval, readTimeout, readWriteRetryCount, writeTimeout);
        this.registerNumber = registerNumber;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.RegisterProperties#getRegisterNumber()
     */
    public final int getRegisterNumber()
    {

        return this.registerNumber;
    }
}

package com.garrolor.dt.monitor.api;

import com.garrolor.dt.comm.api.AccessDeniedResourceException;
import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;

/**
 * General implementation for all monitor Protocols. Offers the basic communication settings for monitors, encapsulate
 * the monitor for the access of all parameters and implements the common get And set functions. Support also the access
 * protection feature.
 */
public abstract class AbstractMonitorProtocol implements CommProtocol
{

    /**
     * The Monitor for the protocol.
     */
    private final Monitor monitor;

    /**
     * Constructor.
     *
     * @param   monitor   The appropriate Monitor.
     */
    protected AbstractMonitorProtocol(final Monitor monitor)
    {

        super();
        this.monitor = monitor;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.CommProtocol#getMonitor()
     */
    public final Monitor getMonitor()
    {

        return this.monitor;
    }

    /**
     * Determines the appropriate read timeout. Rush-Mode overrules the user specified timeout.
     *
     * @param   readTimeout   User specified read timeout (in milliseconds).
     *
     * @return  <code>null</code> No timeout setting is necessary. <i>{int}</i> User specified timeout or the value for Rush-Mode.
     */
    protected final Integer determineReadTimeout(final Integer readTimeout)
    {

        final Integer sReadTimeout;
        // Rush-Mode?
        if (getMonitor().isRushMode())
        {
            // Rush-Mode wins over any caller value, null included, so a read timeout is always
            // applied while Rush-Mode is active.
            sReadTimeout = Integer.valueOf(getMonitor().getRushModeParameters().getReadTimeout());
        } // if
        else
        {
            // Outside Rush-Mode the caller value passes through unchanged; null means the channel
            // keeps its current read timeout.
            sReadTimeout = readTimeout;
        } // else
        return sReadTimeout;
    }

    /**
     * Executes the communication operation without specification of a timeout value.
     *
     * @param   <R>             Result type of the operation.
     * @param   commOperation   Communication operation.
     *
     * @return  Result of communication operation.
     *
     * @throws  ResourceException  if the communication fails.
     */
    protected final <R> R performCommOperation(final CommOperation<R> commOperation)
        throws ResourceException
    {

        // With a null timeout the Comm keeps its current read timeout, unless Rush-Mode supplies
        // one.
        return performCommOperation(null, commOperation);
    }

    /**
     * Executes the communication operation with the specified timeout value.
     *
     * @param   <R>             Result type of the operation.
     * @param   readTimeout     Read timeout (in milliseconds, possibly <code>null</code>).
     * @param   commOperation   Communication operation.
     *
     * @return  Result of communication operation.
     *
     * @throws  ResourceException  if the communication fails.
     */
    protected final <R> R performCommOperation(final Integer readTimeout, final CommOperation<R> commOperation)
        throws ResourceException
    {

        R sResult;
        try
        {
            // On AccessDeniedResourceException only a LaDisPro monitor gets an unlock attempt. Any
            // other monitor, or a failed unlock, rethrows the original exception. The operation is
            // retried only once, so a second denial propagates.
            sResult = doPerformCommOperation(readTimeout, commOperation);
        } // try
        catch (final AccessDeniedResourceException e)
        {
            // Check if unlockMonitor is available (otherwise rethrow original exception)
            if (!((getMonitor() instanceof LaDisPro) && ((LaDisPro) getMonitor()).unlockMonitor()))
            {
                // Unlocking not possible --> rethrow
                throw e;
            }
            // Unlock suceeded --> try communication operation again
            sResult = doPerformCommOperation(readTimeout, commOperation);
        } // catch
        return sResult;
    }

    /**
     * Do the real communication operation and retrieve the result.
     *
     * @param   <R>             Result type.
     * @param   readTimeout     Read timeout to use, may be <i>null</i>
     * @param   commOperation   Operation to be executed.
     *
     * @return  Result of communication operation.
     *
     * @throws  ResourceException  In case of errors.
     */
    private <R> R doPerformCommOperation(final Integer readTimeout, final CommOperation<R> commOperation)
        throws ResourceException
    {

        R sResult;
        // The leased Comm is released in the outer finally on every path, even when setting the
        // timeout throws.
        final Comm comm = this.getMonitor().leaseComm();
        try
        {
            final Integer sReadTimeout = determineReadTimeout(readTimeout);
            // Presence implies that read timeout has to be overwritten
            if (sReadTimeout != null)
            {
                // The timeout is overridden only when a value is present, so a null result leaves
                // the channel untouched.
                comm.setReadTimeout(sReadTimeout.intValue());
            } // if
            try
            {
                sResult = commOperation.perform(comm);
            } // try
            finally
            {
                // Restore is called only when a timeout was set, so each restoreReadTimeout pairs
                // with one setReadTimeout. It runs before releaseComm, so the next lessee gets the
                // original timeout.
                if (sReadTimeout != null)
                {
                    // Restore old timeout value
                    comm.restoreReadTimeout();
                } // if
            } // finally
        } // try
        finally
        {
            this.getMonitor().releaseComm(comm);
        } // finally
        return sResult;
    }

    /**
     * Encapsulates a communication operation.<br>
     * Implementations are executed via {@linkplain #performCommOperation(CommOperation)}.
     *
     * @param   <R>  Result type of the operation (is the result type of {@linkplain #doPerformCommOperation(Integer, CommOperation)}, too).
     */
    public static interface CommOperation<R>
    {

        /**
         * Execute the communication operation.
         *
         * @param   comm  Owner of communication channel to be used exclusively. <b>USE IT QUICKLY!</b>
         *
         * @return  Result of communication operation.
         *
         * @throws  ResourceException  in case of errors.
         */
        R perform(final Comm comm)
            throws ResourceException;
    }
}

package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.Monitor;

/**
 * Abstract base class for Nanao protocols.
 */
public abstract class AbstractNanaoProtocol extends AbstractMonitorProtocol {
    

    /**
     * Creates a new protocol for a monitor.
     * 
     * @param monitor
     *            the monitor that uses this protocol for interaction with a monitor.
     */
    protected AbstractNanaoProtocol(final Monitor monitor) {
        super(monitor);
    }
    
    
    /**
     * Gets the Nanao Comm Adapter for low level communication for Nanao specific commands.
     * 
     * @return The used {@link NanaoCommAdapter}.
     * @throws ResourceException
     *             if failed to perform the task.
     */
    protected final NanaoCommAdapter getCommAdapter() throws ResourceException {
        // Assumes the monitor is a NanaoLcd; any other monitor causes a ClassCastException.
        return ((NanaoLcd) getMonitor()).getCommAdapter();
    }
    

    protected abstract UsbPortPeer.ReportProperties readReportProperties(final int usagePage, final int usage,
            final Integer readTimeout) throws ResourceException, IllegalStateException;

    /**
     * Performs an arbitrary operation while leasing the comm and setting the read timeout.
     * 
     * @param <T>
     *            The return type of the performed operation.
     * @param readTimeout
     *            The read timeout in ms, or <code>null</code> if the current one is used.
     * @param operation
     *            The operation to perform.
     * @return the result of the operation.
     * @throws ResourceException
     *             if the operation fails for any reason (e.g. communication).
     */
    protected final <T> T performOperation(final Integer readTimeout, final CommOperation<T> operation) throws ResourceException {
        // The comm stays leased for the whole operation. The outer finally releases it even when
        // setting the timeout or the operation throws.
        Comm comm = getMonitor().leaseComm();

        try {
            // A null result keeps the current timeout, and nothing is restored afterwards.
            Integer timeout = determineReadTimeout(readTimeout);
            if (timeout != null) {
                comm.setReadTimeout(timeout);
            }

            try {
                return operation.perform(comm);
            } finally {
                // Restores only when a timeout was set, keeping set and restore paired. This runs
                // before the comm is released.
                if (timeout != null) {
                    comm.restoreReadTimeout();
                }
            }
        } finally {
            getMonitor().releaseComm(comm);
        }

    }
}

package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.Monitor;

/**
 * This is an abstract class for communicating with a monitor via DDC/CI. This
 * class is an abstract extension of {@link AbstractMonitorProtocol}.
 * 
 * 
 */
public abstract class AbstractDdcciProtocol extends AbstractMonitorProtocol {
	protected AbstractDdcciProtocol(Monitor monitor) {
		super(monitor);
	}

	/**
	 * This method returns a {@link DdcciCommAdaptor} for communicating with a
	 * monitor.
	 * 
	 * @return The communication adapter.
	 * @throws ResourceException
	 *             if the method fails.
	 */
	protected final DdcciCommAdaptor getCommAdapter() throws ResourceException {
		// The cast fails unless the monitor given to the constructor is a DdcciMonitor.
		return ((DdcciMonitor) getMonitor()).getCommAdaptor();
	}

	/**
	 * This method performs a communication operation.
	 * 
	 * @param readTimeout
	 *            The read timeout value in milliseconds.
	 * @param operation
	 *            The communication operation.
	 * @return The data read from a monitor.
	 * @throws ResourceException
	 *             if the method fails.
	 */
	protected final <T> T performOperation(Integer readTimeout, CommOperation<T> operation) throws ResourceException {
		T result;
		Comm comm;
		// The comm is leased for each operation and always released in the outer finally, even
		// when the operation throws.
		comm = getMonitor().leaseComm();
		try {
			// A null timeout leaves the comm's current read timeout as it is; any other value is
			// set only for this operation.
			Integer timeout = determineReadTimeout(readTimeout);
			if (timeout != null)
				comm.setReadTimeout(timeout);
			// The inner finally restores the timeout before the comm goes back to the monitor, so
			// the next lessee gets the restored value.
			try {
				result = operation.perform(comm);
			} finally {
				if (timeout != null)
					comm.restoreReadTimeout();
			}
		} finally {
			getMonitor().releaseComm(comm);
		}
		return result;
	}

	/**
	 * This method reads a monitor's maximum value.
	 * 
	 * @param register
	 *            The register.
	 * @param readTimeout
	 *            The read timeout value in milliseconds.
	 * @return The monitor's maximum value.
	 * @throws ResourceException
	 *             if the method fails.
	 */
	public abstract byte[] readMaximumValue(DdcciRegisterProperties register, Integer readTimeout) throws ResourceException;

	/**
	 * Returns capability data for a single VCP code. Implementations may return null, as
	 * DdcciCapabilitiesProtocol does.
	 */
	protected abstract CapabilityProperties readCapabilityProperties(int vcpCodeToRead, Integer readTimeout)
			throws ResourceException, IllegalStateException;

}

package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

/**
 * This class performs operations for reading a VCP feature using the command
 * Capabilities Request as defined by DDC/CI. This class is an extension of
 * {@link AbstractDdcciProtocol}.
 * 
 * 
 */
public class DdcciCapabilitiesProtocol extends AbstractDdcciProtocol {
	/**
	 * Default constructor. Instantiates the object with a {@link Monitor}.
	 * 
	 * @param monitor
	 *            The monitor.
	 */
	public DdcciCapabilitiesProtocol(Monitor monitor) {
		super(monitor);
	}

	
	/**
	 * Writing is not supported for capabilities; this method does nothing.
	 * 
	 * @param register
	 *            The register.
	 * @param buffer
	 *            The buffer that contains the data.
	 * @throws ResourceException
	 *             if the method fails.
	 */
	@Override
	public void write(Register<?> register, byte[] buffer) throws ResourceException {
	}

	/**
	 * This method reads data from a register to a provided buffer with the
	 * register read timeout value.
	 * 
	 * @param register
	 *            The register.
	 * @param progressListener
	 *            The progress listener.
	 * @return The buffer that contains the data.
	 * @throws ResourceException
	 *             if the method fails.
	 */
	@Override
	public byte[] read(final Register<?> register, ProgressListener... progressListener) throws ResourceException {
		// Uses the register's read timeout; null keeps the comm's current timeout.
		return performOperation(register.getReadTimeout(), new CommOperation<byte[]>() {
			@Override
			public byte[] perform(Comm comm) throws ResourceException {
				// The adaptor is resolved inside the operation, after the comm has been leased, on
				// every read.
				byte data[] = getCommAdapter().getVcpCapabilities(comm);
				return data;
			}
		});
	}

	/**
	 * Programming is not supported for capabilities; this method does nothing.
	 * 
	 * @param register
	 *            The register.
	 * @throws ResourceException
	 *             if the method fails.
	 */
	@Override
	public void prog(Register<?> register) throws ResourceException {
	// not use
	}

	/**
	 * Not used for capabilities; returns a single zero byte.
	 * 
	 * @param register
	 *            The register.
	 * @param readTimeout
	 *            The read timeout value in milliseconds.
	 * @return A one-element array containing zero.
	 * @throws ResourceException
	 *             if the method fails.
	 */
	@Override
	public byte[] readMaximumValue(DdcciRegisterProperties register, Integer readTimeout) throws ResourceException {
		// Callers always get a single zero byte, never a value read from the monitor.
		byte[] data = new byte[1];
		// not use
		return data;
	}

	/**
	 * Always returns null, so callers must check for null before using the result from this
	 * protocol.
	 */
	@Override
	protected CapabilityProperties readCapabilityProperties(int vcpCodeToRead, Integer readTimeout)
			throws ResourceException, IllegalStateException {
		// not use
		return null;
	}
}

/*
 * Maps register reads and writes to VCP get and set calls through the comm adapter. Each call runs
 * inside performOperation with a timeout. Capability properties come from the monitor's stored
 * DdcciCapabilities when present, and are queried over the bus otherwise. Programming a register
 * does nothing.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

/**
 * {@link CommProtocol} based on DDC/CI VCP (Virtual Control Panel) interface
 * specification.
 */
public class DdcciProtocol extends AbstractDdcciProtocol {
    
    /**
     * readCapabilityProperties casts this monitor to DdcciMonitor, so another Monitor type fails
     * there with a ClassCastException.
     */
    public DdcciProtocol(Monitor monitor){
        super(monitor);

    }

    /**
     * Callers that program a register get no error and cause no bus traffic; values reach the
     * monitor only through write.
     */
    @Override
    public void prog(Register<?> register) throws ResourceException {
        // Intentionally empty: no registers are programmed over DDC/CI.
    }

    /**
     * The register number is passed as the int VCP code, and the read uses the register's own read
     * timeout. The progress listeners are not used.
     */
    @Override
    public final byte[] read(final Register<?> register, ProgressListener... progressListeners) throws ResourceException {
        return performOperation(register.getReadTimeout(), new CommOperation<byte[]>() {

            @Override
            public byte[] perform(Comm comm) throws ResourceException {
                return getCommAdapter().getVcp(comm, register.getNumber().intValue());
            }
        });
    }

    /**
     * Runs with the register's own read timeout and asks the adapter for the maximum value of that
     * VCP code.
     */
    @Override
    public byte[] readMaximumValue(final DdcciRegisterProperties register, Integer readTimeout) throws ResourceException {
        
        return performOperation(register.getReadTimeout(), new CommOperation<byte[]>() {

            @Override
            public byte[] perform(Comm comm) throws ResourceException {
                return getCommAdapter().getVcpMaximumValue(comm, register.getRegisterNumber());
            }
        });
    }

    /**
     * The register number is narrowed with byteValue, which keeps its low 8 bits, so 0x110 would
     * be sent as 0x10. The write runs with the register's write timeout.
     */
    @Override
    public final void write(final Register<?> register, final byte[] data) throws ResourceException {
        performOperation(register.getWriteTimeout(), new CommOperation<Void>() {

            @Override
            public Void perform(Comm comm) throws ResourceException {
                getCommAdapter().setVcp(comm, register.getNumber().byteValue(), data);
                return null;
            }
        });
    }

    /**
     * When the monitor has stored capabilities, the answer comes from them without bus access, and
     * readTimeout is not used. Otherwise the device is queried within that timeout.
     */
    @Override
    protected CapabilityProperties readCapabilityProperties(final int vcpCode, Integer readTimeout)
                                                            throws ResourceException, IllegalStateException {
        
        // Use the monitor's cached capabilities if available, otherwise read from the device
        DdcciCapabilities ddcciCapabilities = ((DdcciMonitor) getMonitor()).getDdcciCapability();
        
        if (ddcciCapabilities != null) {
            return ddcciCapabilities.getCapabilityProperties(vcpCode);
        }
        
        return performOperation(readTimeout, new CommOperation<CapabilityProperties>() {

            @Override
            public CapabilityProperties perform(Comm comm) throws ResourceException {
                return getCommAdapter().getCapabilityProperties(comm, vcpCode);
            }
        });
    }
}

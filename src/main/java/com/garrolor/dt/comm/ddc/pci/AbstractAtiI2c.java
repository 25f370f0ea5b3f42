package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Abstract type for ATI Radeon's I2C access.
 */
public abstract class AbstractAtiI2c extends AbstractI2cAccess {

    /** ATI Radeon's mapped memory pointer */
    private final long mappedMemoryIo;

    /**
     * ATI Radeon's I2C access constructor. Gets a memory pointer to its mapped memory.
     * 
     * @param mappedMemoryIo mapped memory pointer
     */
    public AbstractAtiI2c(Long mappedMemoryIo) {
        // Rejected here because assigning a null Long to the primitive field would throw on
        // unboxing.
        Verify.notNull("mappedMemoryIo", mappedMemoryIo);
        this.mappedMemoryIo = mappedMemoryIo;
    }

    /**
     * Returns ATI Radeon's mapped memory pointer.
     * 
     * @return mapped memory pointer
     */
    protected final long getMappedMemoryIo() {
        return this.mappedMemoryIo;
    }

    /**
     * Reads 4 bytes from given memory address.
     * 
     * @param address address to read from
     * @return 4 bytes
     * @throws ResourceException if fails
     */
    protected final long readMemory(long address) throws ResourceException {
        // address is a byte offset added to the mapped base; the 32-bit value comes back widened
        // to long.
        return PciFunctions.readMemoryAddrAs32BitPtr(getMappedMemoryIo() + address);
    }

    /**
     * Writes data to given address.
     * 
     * @param address address to write to
     * @param data data to write
     * @throws ResourceException if fails
     */
    protected final void writeMemory(long address, long data) throws ResourceException {
        // Same offset rule as readMemory; data is written as one 32-bit access.
        PciFunctions.writeMemoryAddrAs32BitPtr(getMappedMemoryIo() + address, data);
    }

}

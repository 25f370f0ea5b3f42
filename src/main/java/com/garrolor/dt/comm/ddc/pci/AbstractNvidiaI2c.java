package com.garrolor.dt.comm.ddc.pci;

/**
 * Abstract I2C access type for Nvidia device.
 */
public abstract class AbstractNvidiaI2c extends AbstractI2cAccess {

    /** Nvidia's mapped memory pointer */
    private final long mappedMemoryIo;

    /**
     * Nvidia's I2C access constructor. Gets a memory pointer to its mapped memory.
     * 
     * @param mappedMemoryIo mapped memory pointer
     */
    public AbstractNvidiaI2c(long mappedMemoryIo) {
        // Stored as given; being primitive it cannot be null, and this class neither maps nor
        // unmaps the memory.
        this.mappedMemoryIo = mappedMemoryIo;
    }

    /**
     * Returns Nvidia's mapped memory pointer.
     * 
     * @return mapped memory pointer
     */
    public final long getMappedMemoryIo() {
        return this.mappedMemoryIo;
    }

}

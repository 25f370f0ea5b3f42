package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Radeon device I2C access.
 */
public class AtiRadeonGpio extends AbstractAtiI2c {

    private static final long GPIO_EN_0 = 0x10000;

    private static final long GPIO_EN_1 = 0x20000;

    private static final long GPIO_Y_0 = 0X100;

    private static final long GPIO_Y_1 = 0X200;

    /**
     * SCL and SDA share the register at baseAddr: 0x200 and 0x100 read the line levels, and
     * 0x20000 and 0x10000 enable the drivers.
     */
    private static final long VGA_DDC_CLK_INPUT = GPIO_Y_1;

    private static final long VGA_DDC_CLK_OUT_EN = GPIO_EN_1;

    private static final long VGA_DDC_DATA_INPUT = GPIO_Y_0;

    private static final long VGA_DDC_DATA_OUT_EN = GPIO_EN_0;

    private final long baseAddr;

    /**
     * ATI Radeon I2C access constructor.
     * 
     * @param mappedMemoryIo mapped memory pointer of the Radeon board
     * @param baseAddr Radeon base address of the I2C bus to handle
     */
    public AtiRadeonGpio(Long mappedMemoryIo, Long baseAddr) {
        // Both pointers are checked for null before unboxing into primitive fields.
        super(mappedMemoryIo);
        Verify.notNull("baseAddr", baseAddr);
        this.baseAddr = baseAddr;
    }

    @Override
    public final boolean getScl() throws ResourceException {
        final long val = readMemory(getBaseAddr());// Y_1 output through register
        return ((val & VGA_DDC_CLK_INPUT) == VGA_DDC_CLK_INPUT);
    }

    @Override
    public final boolean getSda() throws ResourceException {
        final long val = readMemory(getBaseAddr());// Y_0 output through register
        return ((val & VGA_DDC_DATA_INPUT) == VGA_DDC_DATA_INPUT);
    }

    @Override
    public final void setScl(boolean high) throws ResourceException {
        long val = readMemory(getBaseAddr());
        // Read-modify-write keeps the SDA bits and changes only the SCL enable bit. Setting it
        // drives the line low; clearing it leaves the pull-up to raise it.
        val &= ~VGA_DDC_CLK_OUT_EN;
        if (!high) {
            val |= VGA_DDC_CLK_OUT_EN;
        }
        writeMemory(getBaseAddr(), val);
        // read the register back after writing
        readMemory(getBaseAddr());
    }

    @Override
    public final void setSda(boolean high) throws ResourceException {
        long val = readMemory(getBaseAddr());
        // Same rule as setScl, acting on the SDA enable bit 0x10000.
        val &= ~VGA_DDC_DATA_OUT_EN;
        if (!high) {
            val |= VGA_DDC_DATA_OUT_EN;
        }
        writeMemory(getBaseAddr(), val);
        // read the register back after writing
        readMemory(getBaseAddr());
    }

    /**
     * Returns base address of I2C bus.
     * 
     * @return base address of I2C bus.
     */
    private final long getBaseAddr() {
        return this.baseAddr;
    }

}

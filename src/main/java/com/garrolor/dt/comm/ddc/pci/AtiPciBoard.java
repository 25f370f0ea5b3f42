package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ATI PCI board interface. Creates all necessary I2C buses of ATI graphics chip.
 * 
 */
public final class AtiPciBoard {

    /**
     * PCI vendor id for ATI
     */
    public static final int VENDOR_ID_ATI = 0x1002;

    /** Mode for handling ATI Radeon devices */
    private enum BoardMode {
        /** Generic Radeon bus access */
        RADEON_GEN(0),

        /** Dual-Bus-Architecture Radeon bus access */
        RADEON_R5(1),

        /** Radeon bus access */
        RADEON_R6(2),

        /** Radeon bus access */
        RADEON_RS690(3);

        /** Mode int value */
        private final int value;

        /**
         * Mode enum constructor.
         * 
         * @param value int value
         */
        BoardMode(int value) {
            // The values order the modes. initI2CBus and openVideoBoard compare them, so R5 and
            // above share AtiRadeonX1000 while RADEON_GEN uses AtiRadeonGpio.
            this.value = value;
        }

        /**
         * Returns int value of enum field.
         * 
         * @return enum int value
         */
        protected int getValue() {
            return this.value;
        }
    }

    // Radeon
    private static final int RADEON_REGSIZE = 0x4000; // 16 kbyte

    /**
     * Only static members; no instances.
     */
    private AtiPciBoard() {
    }

    /**
     * Returns an array of ATI Radeon I2C buses for given <em>PciDevice</em>.
     * 
     * @param pciDevice PCI device information
     * @return collection of I2C buses
     * @throws ResourceException if fails to retrieve I2C buses
     */
    public static final Collection<I2cBus> openVideoBoard(PciDevice pciDevice) throws ResourceException {
        Verify.notNull("pciDevice", pciDevice);
        Verify.notNull("pciDevice.getVendorId()", pciDevice.getVendorId());
        Verify.equals("pciDevice.getVendorId()", pciDevice.getVendorId(), "PciAti.VENDOR_ID_ATI", VENDOR_ID_ATI,
                VerifierException.class);
        Integer deviceId = pciDevice.getDeviceId();
        Verify.notNull("deviceId()", deviceId);
        // determine the radeon type from device id
        BoardMode mode;
        mode = BoardMode.RADEON_GEN;
        // The mode comes from the id's top bits: 0x71xx and 0x72xx give R5, 0x9xxx gives R6,
        // 0x79xx gives RS690, and anything else stays RADEON_GEN. For example, 0x7146 >> 8 is
        // 0x71.
        if ((deviceId >> 8 == 0x71) || (deviceId >> 8 == 0x72)) {
            mode = BoardMode.RADEON_R5;
        } else if (deviceId >> 12 == 0x9) {
            mode = BoardMode.RADEON_R6;
        } else if (deviceId >> 8 == 0x79) {
            mode = BoardMode.RADEON_RS690;
        }

        // get memory base.
        Long mappedMemoryIo = getMappedMemoryIo(pciDevice.getDeviceResources());

        Collection<I2cBus> buses;
        buses = new ArrayList<I2cBus>(0);

        // is the memory valid?
        if (mappedMemoryIo == null) {
            // No matching resource means nothing was mapped, so the empty list is returned without
            // an unmap.
            return buses;
        }
        // choose the buses by device id
        if (deviceId == 0x949f) {
            // This exact id is tested before the 0x949 prefix test below, which it would otherwise
            // match. It keeps mode R6 from 0x949f >> 12 == 0x9 and gets the Rxxx bus set.
            buses.addAll(getBusesAtiRadeonRxxx(mappedMemoryIo, mode));
        } else if (((deviceId & 0x6800) == 0x6800) && (deviceId >> 8 != 0x79)) {
            // A mask test, not a prefix. Any id with all of bits 0x6800 set matches, e.g. 0x68E0
            // or 0x6FFF, except 0x79xx ids, which go on to the RS690 and FirePro tests. Because it
            // comes before the prefix tests below, those ids land here. The
            // mode is forced to R5 whatever the top bits gave.
            mode = BoardMode.RADEON_R5;
            buses.addAll(getBusesAtiRadeonR5000(mappedMemoryIo, mode));
        } else if ((deviceId >> 4 == 0x95c) || (deviceId >> 4 == 0x791) || (deviceId >> 4 == 0x949)) {
            buses.addAll(getBusesAtiFirePro(mappedMemoryIo, mode));
        } else if (mode == BoardMode.RADEON_GEN) {
            buses.addAll(getBusesAtiRadeonGen(mappedMemoryIo, mode));
        } else if (mode.getValue() >= BoardMode.RADEON_R5.getValue()) {
            // Covers the remaining modes R5, R6 and RS690.
            buses.addAll(getBusesAtiRadeonRxxx(mappedMemoryIo, mode));
        }
        // The mapping is released only when the list stays empty. Null entries for failed buses
        // count in size(), so one tried bus keeps the mapping, which is shared with the returned
        // buses.
        if (buses.size() == 0) {// free the memory area if no access to any Radeon device was possible
            PciFunctions.unmapMemory(mappedMemoryIo);
        }

        return buses;
    }

    /**
     * Returns list of I2CBuses for AtiFirePro boards.
     * 
     * @param mappedMemoryIo ATI FirePro's mapped memory
     * @param mode board mode
     * @return list of I2C buses
     * @throws ResourceException error initializing I2CBuses
     */
    private static Collection<I2cBus> getBusesAtiFirePro(long mappedMemoryIo, BoardMode mode) throws ResourceException {
        Collection<I2cBus> i2cBuses = new ArrayList<I2cBus>(4);
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS1, BusAddress.BUS1, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS2, BusAddress.BUS2, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS3, BusAddress.BUS3, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS5, BusAddress.BUS5, mode));
        return i2cBuses;
    }

    /**
     * Returns list of I2CBuses for AtiRadeonGen boards.
     * 
     * @param mappedMemoryIo ATI Radeon's mapped memory
     * @param mode board mode
     * @return list of I2C buses
     * @throws ResourceException error initializing I2CBuses
     */
    private static Collection<I2cBus> getBusesAtiRadeonGen(long mappedMemoryIo, BoardMode mode)
            throws ResourceException {
        Collection<I2cBus> i2cBuses = new ArrayList<I2cBus>(4);
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.GPIO_VGA_DDC, BusAddress.GPIO_VGA_DDC, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.GPIO_DVI_DDC, BusAddress.GPIO_DVI_DDC, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.GPIO_MONID, BusAddress.GPIO_MONID, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.GPIO_CRT2_DDC, BusAddress.GPIO_CRT2_DDC, mode));
        return i2cBuses;
    }

    /**
     * Returns list of I2CBuses for AtiRadeonR5000 boards.
     * 
     * @param mappedMemoryIo ATI Radeon's mapped memory
     * @param mode board mode
     * @return list of I2C buses
     * @throws ResourceException error initializing I2CBuses
     */
    private static Collection<I2cBus> getBusesAtiRadeonR5000(long mappedMemoryIo, BoardMode mode)
            throws ResourceException {
        Collection<I2cBus> i2cBuses = new ArrayList<I2cBus>();
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS8A, BusAddress.BUS8A, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS9A, BusAddress.BUS9A, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS10A, BusAddress.BUS10A, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS11A, BusAddress.BUS11A, mode));
        return i2cBuses;
    }

    /**
     * Returns list of I2CBuses for AtiRadeonRxxx boards.
     * 
     * @param mappedMemoryIo ATI Radeon's mapped memory
     * @param mode board mode
     * @return list of I2C buses
     * @throws ResourceException error initializing I2CBuses
     */
    private static Collection<I2cBus> getBusesAtiRadeonRxxx(long mappedMemoryIo, BoardMode mode)
            throws ResourceException {
        Collection<I2cBus> i2cBuses = new ArrayList<I2cBus>();
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS1, BusAddress.BUS1, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS2, BusAddress.BUS2, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS3, BusAddress.BUS3, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS5, BusAddress.BUS5, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS6, BusAddress.BUS6, mode));
        i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS7, BusAddress.BUS7, mode));
        if (mode == BoardMode.RADEON_R6) {
            i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS4, BusAddress.BUS4, mode));
        } else if (mode == BoardMode.RADEON_RS690) {
            // RS690 also gets the crossed pairs: BUS1 selected with BUS2's data register, and BUS2
            // with BUS1's.
            i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS1, BusAddress.BUS2, mode));
            i2cBuses.add(initI2CBus(mappedMemoryIo, BusAddress.BUS2, BusAddress.BUS1, mode));
        }
        return i2cBuses;
    }

    /**
     * Returns the mapped memory pointer for a PCI device and its I2C buses.
     * 
     * @param resources PCI device resources
     * @return mapped memory address of mapped memory or null if it does not exist
     * @throws UnsupportedOSTypeException if operating system is unsupported
     * @throws ResourceException if allocating memory fails
     */
    private static final Long getMappedMemoryIo(Collection<PciDeviceResource> resources)
            throws UnsupportedOSTypeException, ResourceException {
        // The first resource with a nonzero base, a size of 64 KiB or 128 KiB and type bit 0 set
        // is used; later matches are ignored.
        for (PciDeviceResource resource : resources) {
            // long radeon
            if ((resource.getBaseAddr() != 0)
                    && ((resource.getSize() == 65536) || (resource.getSize() == 131072))
                    && ((resource.getType() & 1) == 1)) {
                // Maps 2 * 0x4000 = 0x8000 bytes (32 KiB), which covers every BusAddress offset up
                // to 0x7FA8 plus its 4-byte access.
                return PciFunctions.mapMemory(resource.getBaseAddr(), RADEON_REGSIZE * 2L);
            }
        }
        // null tells openVideoBoard that no register window was mapped.
        return null;
    }

    /**
     * Returns a new initialized I2C bus device.
     * 
     * @param mappedMemoryIo mapped memory pointer
     * @param baseAddr ATI Radeon base address
     * @param i2cAddr address of the register read/written in I2C processes
     * @param mode board mode
     * @return initialized I2CBus or null on any error
     * @throws ResourceException if reading/writing I2C lines fails
     */
    private static I2cBus initI2CBus(long mappedMemoryIo, BusAddress baseAddr, BusAddress i2cAddr, BoardMode mode)
            throws ResourceException {
        I2cAccess i2cAccess;
        if (mode == BoardMode.RADEON_GEN) {
            // RADEON_GEN drives both lines through bits of one register, so only baseAddr is
            // passed.
            AtiRadeonGpio atiRadeonGpio = new AtiRadeonGpio(mappedMemoryIo, baseAddr.getAddress());
            i2cAccess = atiRadeonGpio;
        } else if (mode.getValue() < BoardMode.RADEON_R5.getValue()) {
            return null;
        } else {
            AtiRadeonX1000 atiRadeonX1000 = new AtiRadeonX1000(mappedMemoryIo, baseAddr.getAddress(),
                    i2cAddr.getAddress());
            i2cAccess = atiRadeonX1000;
        }
        I2cBus i2cBus = new I2cBus(baseAddr.getAddress(), i2cAddr.getAddress(), i2cAccess, mappedMemoryIo);
        // test the bus
        try {
            // reset doubles as a probe: a bus whose lines cannot be released fails here. The null
            // returned is added to the list as is by the getBuses methods.
            i2cBus.getI2cAccess().reset();
        } catch (ResourceException e) {
            return null;
        }
        return i2cBus;
    }

    /**
     * Enumeration maps an I2C bus to its address pointers.
     * <p> First pointer is for register access which the I2C bus it is. Second one is for the
     * register which is read/written in I2C processes. Normally first and second are the same.
     */
    private enum BusAddress {
        /** Enumeration value */
        BUS1(0x7E48),
        /** Enumeration value */
        BUS10A(0x6448),
        /** Enumeration value */
        BUS10B(0x646C),
        /** Enumeration value */
        BUS11A(0x6468),
        /** Enumeration value */
        BUS11B(0x64D8),
        /** Enumeration value */
        BUS2(0x7e58),
        /** Enumeration value */
        BUS3(0x7e68),
        /** Enumeration value */
        BUS4(0x7E08),
        /** Enumeration value */
        BUS5(0x7e28),
        /** Enumeration value */
        BUS6(0x7f18),
        /** Enumeration value */
        BUS7(0x7fa8),
        /** Enumeration value */
        BUS8A(0x6458),
        /** Enumeration value */
        BUS8B(0x6468),
        /** Enumeration value */
        BUS9A(0x6438),
        /** Enumeration value */
        BUS9B(0x6470),
        /** Enumeration value */
        GPIO_CRT2_DDC(0x6C),
        /** Enumeration value */
        GPIO_DVI_DDC(0x64),
        /** Enumeration value */
        GPIO_MONID(0x68),
        /** Enumeration value */
        GPIO_VGA_DDC(0x60);

        /** Value of enum */
        private final long address;

        /**
         * Enumeration constructor.
         * 
         * @param address value
         */
        BusAddress(long address) {
            // Offsets are relative to the mapped base and all lie below 0x8000, the size mapped by
            // getMappedMemoryIo.
            this.address = address;
        }

        /**
         * Returns the address value.
         * 
         * @return address value
         */
        protected final long getAddress() {
            return this.address;
        }
    }

}
